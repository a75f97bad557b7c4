/*
 * Gives Java callers static entry points to kotlinx.coroutines. They create deferreds, scopes and
 * supervisor jobs, cancel scopes and jobs, delay, build a coroutine context, launch, block and
 * switch context. Each method forwards its arguments unchanged to the library call. Only q decodes
 * a bit mask that swaps its context and start arguments for the library defaults.
 */
package aa;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/** Stand-in for the shrunk kotlinx.coroutines builders facade; an int mask marks arguments left at their default. */
public final class b0_2 {
    private b0_2() {
    }

    public static CompletableDeferred<Object> a() {
        // A null parent leaves the deferred outside any job hierarchy, so its parent's
        // cancellation never reaches it.
        return CompletableDeferredKt.CompletableDeferred((Job) null);
    }

    public static CoroutineScope b(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }

    /**
     * A null parent gives a root supervisor job, whose children fail without cancelling each
     * other.
     */
    public static Job d() {
        return SupervisorKt.SupervisorJob((Job) null);
    }

    public static void e(CoroutineScope scope) {
        // A null cause cancels with the library's default CancellationException.
        CoroutineScopeKt.cancel(scope, (CancellationException) null);
    }

    public static void f(Job job) {
        job.cancel((CancellationException) null);
    }

    /**
     * This follows the compiled suspend calling convention: the return is either the suspension
     * marker or the finished result.
     */
    public static Object g(long timeMillis, Continuation continuation) {
        return DelayKt.delay(timeMillis, continuation);
    }

    public static CoroutineContext i(CoroutineContext context, CoroutineContext addedContext, boolean isNewCoroutine) {
        return CoroutineContextKt.newCoroutineContext(context, addedContext);
    }

    public static Job q(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
        // Bit 0 replaces context with EmptyCoroutineContext, and bit 1 replaces start with
        // DEFAULT. Example: mask 3 uses both defaults, and mask 2 keeps context but starts
        // DEFAULT.
        return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context,
                (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }

    /**
     * Blocks the calling thread until block finishes. An interrupt of that thread surfaces as
     * InterruptedException.
     */
    public static Object u(CoroutineContext context, Function2 block) throws InterruptedException {
        return BuildersKt.runBlocking(context, block);
    }

    /**
     * Runs block in the given context from inside a suspend caller, with continuation resumed
     * afterwards.
     */
    public static Object z(CoroutineContext context, Function2 block, Continuation continuation) {
        return BuildersKt.withContext(context, block, continuation);
    }
}
