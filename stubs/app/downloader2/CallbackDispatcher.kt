// Replaces the background_downloader plugin's dispatcher of Dart task callbacks, which can't be
// had: asks Dart's beforeTaskStart callback whether a task may start.
package app.downloader2

import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

object CallbackDispatcher {
    private val json = Json { ignoreUnknownKeys = true }

    /** The status update Dart's callback answers (the task then does not run), or null to run it. */
    suspend fun invokeBeforeTaskStartCallback(context: Context, task: TaskInfo): TaskStatusUpdate? {
        val channel = TaskRepository.findBackgroundChannel(task.taskId) ?: return null
        val answer = CompletableDeferred<Any?>()
        withContext(Dispatchers.Main) {
            channel.invokeMethod("beforeTaskStartCallback", listOf(task.options?.beforeTaskStart, Json.encodeToString(TaskInfo.serializer(), task)),
                object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        answer.complete(result)
                    }

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        answer.complete(null)
                    }

                    override fun notImplemented() {
                        answer.complete(null)
                    }
                })
        }
        return (answer.await() as? String)?.let { json.decodeFromString(TaskStatusUpdate.serializer(), it) }
    }
}
