// Replaces the background_downloader plugin's task (its Task, DownloadTask and queue entry), which
// can't be had: what to fetch, where the file goes, and how the task is queued. The holding queue
// counts a task under its group (spec.name) and its URL's host (spec.kindKey()).
package app.downloader2

import android.content.Context
import app.download2.TaskUtils
import java.io.File
import java.net.URL
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

typealias Task = TaskInfo

@Serializable
data class TaskOptions(val beforeTaskStart: Long? = null)

@Serializable
data class TaskInfo(
    @JvmField val taskId: String,
    @JvmField val url: String,
    @JvmField val urls: List<String> = listOf(url),
    @JvmField val filename: String = "?",
    @JvmField val headers: Map<String, String> = mapOf(),
    @JvmField val httpRequestMethod: String = "GET",
    @JvmField val chunks: Int = 1,
    @JvmField val directory: String = "",
    @JvmField @Serializable(with = BaseDirectorySerializer::class) val baseDirectory: BaseDirectory = BaseDirectory.applicationDocuments,
    @JvmField val group: String = "default",
    @JvmField @Serializable(with = UpdatesSerializer::class) val updates: Updates = Updates.statusAndProgress,
    @JvmField val allowPause: Boolean = false,
    @JvmField val metaData: String = "",
    @JvmField val options: TaskOptions? = null,
    @JvmField val taskType: String = "DownloadTask",
) {
    @Transient
    val spec = Spec(group, runCatching { URL(url).host }.getOrDefault(""))

    class Spec(val name: String, private val kind: String) {
        fun kindKey(): String = kind
    }

    /** The task of this holding-queue entry: the entry is the task itself. */
    val task: TaskInfo
        get() = this

    val isParallelDownloadTask: Boolean
        get() = taskType == "ParallelDownloadTask"

    /** Starts the task from the holding queue; the argument is the delay in milliseconds before it runs. */
    fun start(delayMs: Int) = TaskRepository.startTask(this, delayMs.toLong())

    fun filePath(context: Context): String =
        File(File(TaskUtils.getStoragePath(context, baseDirectory), directory), filename).path

    /** The task with a filename taken from the response headers (or the URL), made unique if asked. */
    fun withSuggestedFilename(context: Context, responseHeaders: Map<String?, List<String>>, unique: Boolean): TaskInfo {
        val suggested = TaskUtils.getFileName(url, responseHeaders)
        if (suggested.isEmpty()) {
            return this
        }
        var candidate = copy(filename = suggested)
        if (unique) {
            val (base, extension) = app.util.FileNameUtils.splitExtension(suggested)
            var counter = 1
            while (File(candidate.filePath(context)).exists()) {
                candidate = copy(filename = "$base ($counter)$extension")
                counter++
            }
        }
        return candidate
    }
}
