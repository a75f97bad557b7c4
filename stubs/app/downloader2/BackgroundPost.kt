// Replaces the background_downloader plugin's posts to Dart's background channel, which can't be
// had: posts are sent one at a time on the main thread (TaskCallCoroutine kind 13), and onFailure
// runs when Dart did not take one.
package app.downloader2

import app.downloader.TaskCallCoroutine
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class BackgroundPost(
    val task: TaskInfo,
    val method: String,
    val arg: Any?,
    val onFailure: (suspend () -> Unit)? = null,
)

class BackgroundPostQueue {
    private val posts = Channel<BackgroundPost>(Channel.UNLIMITED)

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            for (post in posts) {
                TaskCallCoroutine(post, CompletableDeferred<Boolean>(), 13)(this)
            }
        }
    }

    fun post(post: BackgroundPost) {
        posts.trySend(post)
    }

    companion object {
        @JvmField
        val queue = BackgroundPostQueue()
    }
}

/** A method call result that completes the deferred with whether Dart answered true. */
class CompletingResult(private val deferred: CompletableDeferred<Boolean>, private val kind: Int) : MethodChannel.Result {
    override fun success(result: Any?) {
        deferred.complete(result == true)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        deferred.complete(false)
    }

    override fun notImplemented() {
        deferred.complete(false)
    }
}

class MethodCallError(val code: String, val errorMessage: String) : Exception(errorMessage)
