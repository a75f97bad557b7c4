// Stand-in for DataStore internals (TaskCallCoroutine kinds 6 and 7): a store's states, its update
// messages, and the actor that applies the updates one by one.
package app.datastore

import app.counter.CounterBox
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** version counts the writes the data has seen (-1 before any read). */
sealed class StoreState(@JvmField val version: Int)

object UninitializedState : StoreState(-1)

object FinalState : StoreState(Int.MAX_VALUE)

data class StoredData(val value: Any?, val dataVersion: Int = 0) : StoreState(dataVersion)

class ReadFailure(val error: Throwable) : StoreState(-1)

class UpdateMessage(
    val transform: suspend (Any?) -> Any?,
    val ack: CompletableDeferred<Any?>,
    val state: StoreState,
    val context: CoroutineContext,
)

class StoreCore(val scope: CoroutineScope, private val read: suspend () -> Any?) {
    inner class Cache {
        val flow = MutableStateFlow<StoreState>(UninitializedState)

        fun currentState(): StoreState = flow.value
    }

    inner class WriteActor {
        val queue = Channel<UpdateMessage>(Channel.UNLIMITED)
        val extra = CounterBox()
        val scope: CoroutineScope = this@StoreCore.scope

        /** Applies each queued update to the current value and answers its ack with the new value. */
        suspend fun processQueue() {
            do {
                val message = queue.receive()
                try {
                    val current = readState()
                    val value = withContext(message.context) { message.transform((current as? StoredData)?.value) }
                    // The value only replaces the cached state, even when unchanged; DataStore
                    // first writes a changed value to storage and skips an unchanged one.
                    cache.flow.value = StoredData(value, current.version + 1)
                    message.ack.complete(value)
                } catch (e: Throwable) {
                    message.ack.completeExceptionally(e)
                }
            } while (extra.counter.decrementAndGet() != 0)
        }
    }

    val cache = Cache()
    val writeActor = WriteActor()

    suspend fun readState(): StoreState {
        val state = cache.flow.value
        if (state is UninitializedState || state is ReadFailure) {
            cache.flow.value = try {
                StoredData(read())
            } catch (e: Throwable) {
                ReadFailure(e)
            }
        }
        return cache.flow.value
    }

    fun onCollectionEnd() {}
}
