// Replaces the background_downloader plugin's consumers of its update channels (TaskChannels and
// TaskChannelsTwo), which can't be had: kinds 15 and 21 post what arrives on the progress channel,
// 16 and 22 what arrives on the status channel, one at a time, through the background post queue.
package app.download

import app.downloader2.BackgroundPost
import app.downloader2.BackgroundPostQueue
import app.downloader2.TaskChannels
import app.downloader2.TaskChannelsTwo
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.Channel

class BackgroundTaskCoroutine(arity: Int, completion: Continuation<Any?>?, private val kind: Int) :
    Function2<Any?, Continuation<Any?>, Any?> {

    // The form PatchCheckSuspendLambda's merged state 2 launches (a value holder, a key, kind 13);
    // that kind's body is not known here, so it fails loudly instead of taking a channel.
    constructor(holder: app.lang.ConfigHolder?, key: String?, completion: Continuation<Any?>?, kind: Int) : this(2, completion, kind)

    override fun invoke(scope: Any?, completion: Continuation<Any?>): Any? = ::consume.startCoroutineUninterceptedOrReturn(completion)

    @Suppress("UNCHECKED_CAST")
    private suspend fun consume(): Any? {
        check(kind in 15..16 || kind in 21..22) { "BackgroundTaskCoroutine kind $kind" }
        val channel = when (kind) {
            15 -> TaskChannels.progressChannel
            16 -> TaskChannels.statusChannel
            21 -> TaskChannelsTwo.progressChannel
            22 -> TaskChannelsTwo.statusChannel
            else -> error("BackgroundTaskCoroutine kind $kind")
        } as Channel<Any?>
        for (post in channel) {
            BackgroundPostQueue.queue.post(post as BackgroundPost)
        }
        return Unit
    }
}
