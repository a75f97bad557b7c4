// Replaces the background_downloader plugin's dispatcher of Dart task callbacks, which can't be
// had: asks Dart's beforeTaskStart callback whether a task may start, on the channel that Dart's
// callback dispatcher serves in a headless engine (made by m1.w_2 case 12 on the main thread).
package app.downloader2

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import m1.w_2

object CallbackDispatcher {
    private val json = Json { ignoreUnknownKeys = true }

    /** The callbacks channel, once made; null until then, or when Dart registered no dispatcher. */
    @JvmField
    var callbackChannel: MethodChannel? = null

    private suspend fun callbacks(context: Context): MethodChannel? = callbackChannel
        ?: CompletableDeferred<MethodChannel?>().also { Handler(Looper.getMainLooper()).post(w_2(context, it, 12)) }.await()

    /** The status update Dart's callback answers (the task then does not run), or null to run it. */
    suspend fun invokeBeforeTaskStartCallback(context: Context, task: TaskInfo): TaskStatusUpdate? {
        val channel = callbacks(context) ?: return null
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
