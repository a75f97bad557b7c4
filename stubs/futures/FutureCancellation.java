package futures;

import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Stand-in for androidx.concurrent's cancellation handler: cancelling the coroutine cancels the future. */
public final class FutureCancellation implements Function1<Throwable, Unit> {
    private final Future<?> future;

    public FutureCancellation(Future<?> future, int kind) {
        this.future = future;
    }

    @Override
    public Unit invoke(Throwable cause) {
        future.cancel(false);
        return Unit.INSTANCE;
    }
}
