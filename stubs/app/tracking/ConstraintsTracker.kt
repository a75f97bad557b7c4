// Stand-in for WorkManager's constraint tracker (TaskCallCoroutine kind 3): the states of a work
// spec's constraints as a flow, from the network controllers that track them.
package app.tracking

import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.merge

class ConstraintsTracker(private val controllers: List<(WorkSpec) -> Flow<Any>>) {
    /**
     * Unlike WorkManager, which combines the controllers' states into one met-or-not state, this
     * passes on each controller's values as they come.
     */
    fun track(workSpec: WorkSpec): Flow<Any> = merge(*controllers.map { it(workSpec) }.toTypedArray()).distinctUntilChanged()
}
