// Stand-in for kotlin's SuspendLambda with its members under shrunk names: g is invoke, h is create
// (completion first), k is invokeSuspend, which gets the raw resume value as compiled lambdas do.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package g9

import kotlin.coroutines.Continuation

abstract class g_2(arity: Int, completion: Continuation<Any?>?) : kotlin.coroutines.jvm.internal.SuspendLambda(arity, completion),
    (Any?, Any?) -> Any? {
    abstract fun g(p1: Any?, p2: Any?): Any?

    abstract fun h(completion: Continuation<Any?>, value: Any?): Continuation<Any?>

    abstract fun k(result: Any?): Any?

    override fun invoke(p1: Any?, p2: Any?): Any? = g(p1, p2)

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        h(completion as Continuation<Any?>, value) as Continuation<Unit>

    override fun invokeSuspend(result: Result<Any?>): Any? = k(result.value)
}
