package w1;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/** Stand-in for media3's RtspClient.KeepAliveMonitor: sends OPTIONS every interval once started (q) on h. */
public final class l_2 implements Runnable {
    public final Handler h;
    /**
     * Unlike media3's KeepAliveMonitor, this has no start or close, so setting q posts nothing.
     */
    public boolean q;
    private final n_2 client;
    private final long intervalMs;

    public l_2(n_2 client, long intervalMs) {
        this.client = client;
        this.intervalMs = intervalMs;
        Looper looper = Looper.myLooper();
        this.h = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void run() {
        client.u.p(client.u.i(4, client.y, Collections.emptyMap(), client.v));
        h.postDelayed(this, intervalMs);
    }
}
