// Replaces the background_downloader plugin's per-task state, which can't be had: the task as it
// runs, its resume data, and its notification.
package app.downloader2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import kotlinx.serialization.json.Json

class TaskState(val context: Context, task: TaskInfo) {
    var task: TaskInfo = task
    var resumeData: ResumeTask? = null
    var resumeDataJson: String? = null
        private set
    var contentLength = -1L
        private set

    /** Resume data given at enqueue applies to this task only. */
    fun applyResumeData(data: ResumeTask?) {
        resumeData = data?.takeIf { it.task.taskId == task.taskId }
    }

    fun setResumeDataJson(json: String?) {
        resumeDataJson = json
    }

    fun updateContentLength(length: Long, alreadyTransferred: Long) {
        contentLength = length + alreadyTransferred
    }

    /** Shows the task's status in a notification (none when status is null); a tap opens the app. */
    fun updateNotification(task: TaskInfo, status: TaskStatus?) {
        // This stub always posts a notification titled with the filename and showing the status
        // name, while the plugin notifies only for tasks with a notification config and takes its
        // texts from that config.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val id = task.taskId.hashCode()
        if (status == null) {
            manager.cancel(id)
            return
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Downloads", NotificationManager.IMPORTANCE_LOW))
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.setAction(TaskRepository.NOTIFICATION_TAP)?.putExtra("taskId", task.taskId)?.putExtra("notificationType", status.ordinal)
        val builder = if (Build.VERSION.SDK_INT >= 26) android.app.Notification.Builder(context, CHANNEL) else android.app.Notification.Builder(context)
        builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(task.filename).setContentText(status.name)
            .setOngoing(status == TaskStatus.running)
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        if (status == TaskStatus.running) {
            val cancel = Intent(context, NotificationActionReceiver::class.java)
                .putExtra(NotificationActionReceiver.TASKS, Json.encodeToString(TaskInfo.serializer(), task))
            builder.addAction(android.app.Notification.Action.Builder(null, "Cancel",
                PendingIntent.getBroadcast(context, id, cancel, PendingIntent.FLAG_IMMUTABLE)).build())
        }
        manager.notify(id, builder.build())
    }

    companion object {
        private const val CHANNEL = "background_downloader"
    }
}
