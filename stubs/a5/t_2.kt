// Stand-in for a shrunk kotlinx.coroutines block (the body BackgroundTaskCoroutine kind 9 launches):
// runs the wrapped suspend block in the new coroutine's scope and completes the deferred with its
// value or its failure. The third argument is the completion slot of the shrunk lambda; a block
// handed to launch has none.
@file:Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")

package a5

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.completeWith

class t_2(
    private val deferred: CompletableDeferred<Any?>,
    private val block: Function2<Any?, Any?, Any?>,
    completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        deferred.completeWith(runCatching { (block as suspend CoroutineScope.() -> Any?)(scope) })
    }
}
