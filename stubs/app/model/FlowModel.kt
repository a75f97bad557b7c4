// Stand-in for kotlinx.coroutines' combine internals that FlowMerger uses: the combined flows
// (sources), the transform that gets each round's values, and the value type of the rounds.
package app.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

typealias CombinedValue = Any

class FlowCombiner(val sources: Array<Flow<Any?>>)

fun interface FlowTransform {
    suspend fun apply(collector: FlowCollector<Any?>, values: Array<CombinedValue?>)
}
