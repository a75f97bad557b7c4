/*
 * Makes daemon threads one step below normal priority, so they never keep the JVM alive and yield
 * to normal-priority threads; each name carries the factory's kind and a running count.
 */
package threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Daemon worker threads below normal priority, named by pool kind (2: ImageCache's decoders). */
public final class WorkerThreadFactory implements ThreadFactory {
    public final int kind;
    private final AtomicInteger count = new AtomicInteger();

    public WorkerThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The count starts at 0 and is incremented before use, so names run 1, 2, 3 per factory;
        // the atomic increment keeps them distinct across concurrent calls.
        Thread thread = new Thread(runnable, "belnevio-worker-" + kind + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    }
}
