// Replaces the background_downloader plugin's local store of updates that could not be posted to
// Dart, which can't be had: per key, a JSON object of taskId to the update's JSON, read back by
// popStatusUpdates, popProgressUpdates and popResumeData.
package app.worker

import android.content.SharedPreferences
import app.downloader2.TaskRepository
import kotlin.concurrent.write
import org.json.JSONObject

object Timeout {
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
}
