// Stand-in for okio's Timeout: how long an I/O operation may take (0 is no limit).
package support;

import java.util.concurrent.TimeUnit;

public class Timeout {
    private long timeoutNanos;

    public Timeout timeout(long timeout, TimeUnit unit) {
        timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    public long timeoutNanos() {
        return timeoutNanos;
    }
}
