package listeners;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.coroutines.Continuation;

/** Stand-in for androidx.concurrent's listener that resumes a coroutine with a done future's value or failure. */
public final class ResumeRunnable implements Runnable {
    private final Future<?> future;
    private final Continuation<Object> continuation;

    @SuppressWarnings("unchecked")
    public ResumeRunnable(Future<?> future, Continuation<?> continuation, int kind) {
        this.future = future;
        this.continuation = (Continuation<Object>) continuation;
    }

    @Override
    public void run() {
        if (future.isCancelled()) {
            ((kotlinx.coroutines.CancellableContinuation<?>) continuation).cancel(null);
            return;
        }
        try {
            continuation.resumeWith(t.h_2.f(future));
        } catch (ExecutionException e) {
            continuation.resumeWith(kotlin.ResultKt.createFailure(e.getCause()));
        }
    }
}
