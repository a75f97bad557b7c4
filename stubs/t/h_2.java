package t;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Stand-in for androidx.concurrent's getUninterruptibly: the value of a done future. */
public final class h_2 {
    private h_2() {
    }

    public static Object f(Future<?> future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
