// Stand-in for kotlinx.coroutines' producer coroutine (TaskCallCoroutine kind 4): runs a block
// that sends into a channel, which is closed when the block ends.
package app.channels

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class ChannelProducer(override val coroutineContext: CoroutineContext, override val channel: Channel<Any?>) :
    ProducerScope<Any?>, Channel<Any?> by channel {

    fun start(start: CoroutineStart, receiver: ChannelProducer, block: suspend ChannelProducer.() -> Unit) {
        CoroutineScope(coroutineContext).launch(start = start) {
            try {
                receiver.block()
                channel.close()
            } catch (e: Throwable) {
                channel.close(e)
            }
        }
    }
}
