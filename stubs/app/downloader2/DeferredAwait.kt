// Stand-in for the shrunk await of kotlinx.coroutines' CompletableDeferred that takes its
// continuation explicitly, as IntentHandlerCoroutine's state machine calls it.
package app.downloader2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred

fun <T> CompletableDeferred<T>.awaitWithContinuation(completion: Continuation<Any?>): Any? =
    suspend { await() }.startCoroutineUninterceptedOrReturn(completion)
