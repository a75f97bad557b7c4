// Stand-in for a shrunk kotlinx.coroutines block (kind 9 of a merged lambda class, the only kind
// the code builds): awaits the deferred. The second argument is the completion slot of the shrunk
// lambda; a block handed to runBlocking has none.
@file:Suppress("UNUSED_PARAMETER")

package da

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class j(private val deferred: Deferred<Any?>, completion: Continuation<Any?>?, kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = deferred.await()
}
