/*
 * Forwards to the Kotlin standard library without changing its behavior. When two contexts are
 * combined with plus, the right-hand side wins on matching keys; U throws the stored exception
 * when a boxed Result is a failure and otherwise returns.
 */
package i5;

import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;

/** Stand-in for a shrunk facade merging CoroutineContext.plus, kotlin.collections.listOf and kotlin.ResultKt. */
public final class g_2 {
    private g_2() {
    }

    public static CoroutineContext P(CoroutineContext context, CoroutineContext other) {
        return context.plus(other);
    }

    public static <T> List<T> H(T element) {
        return CollectionsKt.listOf(element);
    }

    public static void U(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
