// Replaces the background_downloader plugin's local store of updates that could not be posted to
// Dart, which can't be had: per key, a JSON object of taskId to the update's JSON, read back by
// popStatusUpdates, popProgressUpdates and popResumeData. Also the plugin's suspend helpers merged
// under this name, each handing on to the repository and the task store.
@file:Suppress("UNUSED_PARAMETER")

package app.worker

import android.content.Context
import android.content.SharedPreferences
import app.downloader2.TaskException
import app.downloader2.TaskInfo
import app.downloader2.TaskRepository
import app.downloader2.TaskStatus
import app.downloader2.TaskStatusUpdate
import app.taskstore.TaskStore
import io.flutter.plugin.common.MethodCall
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import org.json.JSONObject

object TaskHelpers {
    @JvmStatic
    fun store(key: String, taskId: String, json: String, prefs: SharedPreferences) = TaskRepository.prefsLock.write {
        val stored = JSONObject(prefs.getString(key, null) ?: "{}")
        stored.put(taskId, json)
        prefs.edit().putString(key, stored.toString()).apply()
    }

    /** The stored updates under key as a JSON object, which is then cleared. */
    fun pop(key: String, prefs: SharedPreferences): String = TaskRepository.prefsLock.write {
        val stored = prefs.getString(key, null) ?: "{}"
        prefs.edit().remove(key).apply()
        stored
    }

    /** The tasks the store holds as not yet finished. */
    suspend fun loadPending(context: Context): List<TaskInfo> =
        TaskRepository.prefsLock.read { TaskStore.getTaskMap(TaskStore.getSharedPreferences(context)).values.toList() }

    /** The pending tasks of the group (every group when null). */
    suspend fun pollTasks(context: Context, group: String?): List<TaskInfo> =
        loadPending(context).filter { group == null || it.group == group }

    /** A task's status goes to Dart, or to this store when Dart can't take it; the replacement's updates carry no MIME type or charset. */
    suspend fun processTask(
        task: TaskInfo, status: TaskStatus, prefs: SharedPreferences, exception: TaskException?, responseBody: String?,
        responseHeaders: Map<String, String>?, responseStatusCode: Int?, mimeType: String?, charSet: String?, context: Context,
    ) = TaskRepository.processStatusUpdate(task, status, prefs, exception, responseBody, responseHeaders, responseStatusCode, context = context)

    /** The status updates of a batch, processed in turn under the lock. */
    suspend fun processBatch(lock: Mutex, updates: List<TaskStatusUpdate>, prefs: SharedPreferences, context: Context) = lock.withLock {
        for (update in updates) {
            processTask(update.task, update.status, prefs, update.exception, update.responseBody, update.responseHeaders,
                update.responseStatusCode, null, null, context)
        }
    }

    /** The pending tasks with those ids run again after the delay, through their runners. */
    suspend fun reschedule(context: Context, taskIds: List<String>, delayMs: Long?) {
        val pending = loadPending(context).associateBy { it.taskId }
        for (taskId in taskIds) {
            pending[taskId]?.let { TaskRepository.startTask(it, delayMs ?: 0L) }
        }
    }

    /** A task leaves no record behind, in the store or in the repository. */
    suspend fun cleanup(context: Context, taskId: String) {
        TaskStore.removeTask(taskId, TaskStore.getSharedPreferences(context))
        TaskRepository.taskRunnerFinished(taskId)
    }

    /** Each task is enqueued as Dart's enqueue call would enqueue its JSON. */
    suspend fun enqueueAll(repository: TaskRepository, tasks: Iterable<TaskInfo>): List<Boolean> =
        tasks.map { TaskRepository.enqueue(repository, MethodCall("enqueue", listOf(Json.encodeToString(TaskInfo.serializer(), it)))) }
}
