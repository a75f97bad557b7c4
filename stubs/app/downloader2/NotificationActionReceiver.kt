// Replaces the background_downloader plugin's receiver of notification actions, which can't be
// had: the cancel action cancels the notification's task (TaskCallCoroutine kind 11).
package app.downloader2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.downloader.TaskCallCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class NotificationActionReceiver : BroadcastReceiver() {
    private var intent: Intent? = null

    override fun onReceive(context: Context, intent: Intent) {
        this.intent = intent
        val pendingResult = goAsync()
        // This stub never reads the intent's action, whereas the plugin's own receiver also
        // handles pause and resume.
        CoroutineScope(Dispatchers.Default).launch { TaskCallCoroutine(context, this@NotificationActionReceiver, pendingResult, 11)(this) }
    }

    fun tasks(): List<TaskInfo> =
        listOfNotNull(intent?.getStringExtra(TASKS)?.let { Json.decodeFromString(TaskInfo.serializer(), it) })

    companion object {
        const val TASKS = "com.bbflight.background_downloader.tasks"
    }
}
