/*
 * A Handler on the given looper that treats any incoming message as the probe reply. It stores the
 * message's data bundle and then opens the latch for the waiting thread.
 */
package app.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Receives the :zprobe service's reply {ok, version, error} and releases the waiting probe. */
public final class ProbeReplyHandler extends Handler {
    public final AtomicReference<Bundle> reply;
    public final CountDownLatch latch;

    public ProbeReplyHandler(AtomicReference<Bundle> reply, CountDownLatch latch, Looper looper) {
        super(looper);
        this.reply = reply;
        this.latch = latch;
    }

    @Override
    public void handleMessage(Message msg) {
        // what is not checked. The bundle is set before countDown, so a thread woken by the latch
        // already sees it.
        reply.set(msg.getData());
        latch.countDown();
    }
}
