// Stand-in for kotlinx.coroutines' channel flow (TaskCallCoroutine kind 4): a flow's values, sent
// through a buffer of the given capacity from the given context.
package app.flowops

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

class BufferedFlow(
    private val upstream: Flow<Any?>,
    val context: CoroutineContext,
    val capacity: Int,
    val onBufferOverflow: BufferOverflow,
) {
    suspend fun collectTo(scope: ProducerScope<Any?>) {
        upstream.collect { scope.send(it) }
    }
}
