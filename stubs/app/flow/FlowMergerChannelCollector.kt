// Stand-in for kotlinx.coroutines' combine internals: collects one of the merged flows into the
// shared channel as (index, value); the last flow to finish closes the channel.
package app.flow

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

object FlowSentinels {
    @JvmField
    val UNSET = Any()
}

class FlowMergerChannelCollector(
    private val flows: Array<Flow<Any?>>,
    private val index: Int,
    private val remaining: AtomicInteger,
    private val channel: Channel<IndexedValue<Any?>>,
    completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Nothing yields after each send, unlike kotlinx.coroutines' combine, which yields so
            // each flow gets a turn.
            flows[index].collect { channel.send(IndexedValue(index, it)) }
        } finally {
            if (remaining.decrementAndGet() == 0) {
                channel.close()
            }
        }
    }
}
