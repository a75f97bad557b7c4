// Replaces the background_downloader plugin's task store, which can't be had: the plugin's
// preferences, and the tasks not yet finished, kept there as JSON by taskId.
package app.taskstore

import android.content.Context
import android.content.SharedPreferences
import app.downloader2.TaskInfo
import app.downloader2.TaskRepository
import java.io.File
import kotlin.concurrent.write
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object TaskStore {
    private const val TASK_MAP = "com.bbflight.background_downloader.taskMap"
    private val taskMapSerializer = MapSerializer(String.serializer(), TaskInfo.serializer())
    private val json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun getSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.bbflight.background_downloader", Context.MODE_PRIVATE)

    @JvmStatic
    fun getTaskMap(prefs: SharedPreferences): Map<String, TaskInfo> =
        prefs.getString(TASK_MAP, null)?.let { json.decodeFromString(taskMapSerializer, it) } ?: mapOf()

    fun storeTask(task: TaskInfo, prefs: SharedPreferences) = TaskRepository.prefsLock.write {
        prefs.edit().putString(TASK_MAP, json.encodeToString(taskMapSerializer, getTaskMap(prefs) + (task.taskId to task))).apply()
    }

    fun removeTask(taskId: String, prefs: SharedPreferences) = TaskRepository.prefsLock.write {
        prefs.edit().putString(TASK_MAP, json.encodeToString(taskMapSerializer, getTaskMap(prefs) - taskId)).apply()
    }

    /** The task as it will run: its directory exists. */
    @JvmStatic
    fun prepareTask(context: Context, task: TaskInfo): TaskInfo {
        File(task.filePath(context)).parentFile?.mkdirs()
        return task
    }
}
