package app.flow

import app.model.CombinedValue
import app.model.FlowCombiner
import app.model.FlowTransform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class FlowMerger(
    val flows: Array<Flow<Any?>>,
    val combiner: FlowCombiner,
    val transform: FlowTransform,
    val collector: FlowCollector<Any?>
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun merge(scope: CoroutineScope) {
        val unset = FlowSentinels.UNSET
        val length: Int = flows.size
        if (length == 0) return

        val combinedValues = arrayOfNulls<Any>(length)
        combinedValues.fill(unset, 0, length)

        val channel = Channel<IndexedValue<Any?>>(length)
        val remainingFlows = AtomicInteger(length)

        for (i in 0 until length) {
            scope.launch(block = FlowMergerChannelCollector(flows, i, remainingFlows, channel, null))
        }

        // Round marks per flow; round is bumped before its first use, so the zero-filled array
        // never matches round one.
        val lastRounds = ByteArray(length)
        var round: Byte = 0
        var remaining = length

        while (true) {
            round = (round + 1).toByte()
            // Merging ends once the channel is closed and drained.
            var indexedValue = channel.receiveCatching().getOrNull() ?: break
            // Drain already queued values until one flow shows up twice in this round
            while (true) {
                val idx = indexedValue.index
                val previous = combinedValues[idx]
                combinedValues[idx] = indexedValue.value

                if (previous === unset) {
                    remaining--
                }

                // The repeated flow's new value is already stored; ending the round here emits
                // before more values are taken.
                if (lastRounds[idx] == round) break
                lastRounds[idx] = round
                indexedValue = channel.tryReceive().getOrNull() ?: break
            }

            // Emit only once every flow has produced at least one value
            if (remaining == 0) {
                val snapshot = arrayOfNulls<CombinedValue>(combiner.sources.size)
                // Fails if combiner.sources is shorter than flows; each emission gets its own
                // array.
                combinedValues.copyInto(snapshot as Array<Any?>)
                transform.apply(collector, snapshot)
            }
        }
    }
}
