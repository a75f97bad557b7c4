package t;

import com.google.common.util.concurrent.Uninterruptibles;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Stand-in for androidx.concurrent's getUninterruptibly: the value of a done future. */
public final class h_2 {
    private h_2() {
    }

    public static Object f(Future<?> future) throws ExecutionException {
        return Uninterruptibles.getUninterruptibly(future);
    }
}
