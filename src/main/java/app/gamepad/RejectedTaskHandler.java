/*
 * Handles tasks a full executor rejects by discarding the oldest queued task and retrying the new
 * one. Any CallbackTask that ends up discarded has its key removed from the owner's key set, so
 * that set never keeps a key whose task will not run.
 */
package app.gamepad;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RejectedTaskHandler implements RejectedExecutionHandler {
    public final ImageCache owner;

    public RejectedTaskHandler(ImageCache imageCache) {
        this.owner = imageCache;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        ConcurrentHashMap.KeySetView keySetView = this.owner.keys;
        // On an empty queue, poll returns null and the instanceof check fails, so nothing is
        // removed.
        Runnable oldest = (Runnable) threadPoolExecutor.getQueue().poll();
        if (oldest instanceof CallbackTask) {
            keySetView.remove(((CallbackTask) oldest).key);
        }
        if (!threadPoolExecutor.isShutdown()) {
            try {
                threadPoolExecutor.execute(runnable);
            } catch (Exception unused) {
                if (runnable instanceof CallbackTask) {
                    keySetView.remove(((CallbackTask) runnable).key);
                }
            }
        } else if (runnable instanceof CallbackTask) {
            // The executor is shut down, so the new task will never run.
            keySetView.remove(((CallbackTask) runnable).key);
        }
    }
}
