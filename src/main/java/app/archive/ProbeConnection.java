/*
 * Binds to the probe service and turns every outcome into a release of the shared latch. A reply
 * is stored by the reply handler. A binder death, a failed link or send, or a disconnect before
 * any reply sets died to TRUE. On connect, the binder and death recipient go into the shared refs
 * before anything else, where the code that created the refs can reach them. The request, what 1,
 * then carries replyTo for the answer. Readers of reply and died should wait for the latch first.
 */
package app.archive;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.enginelog.EngineFileLog;
import kotlin.jvm.internal.Ref;

/**
 * Connection to the :zprobe service: keeps its binder, watches it for death (which counts as a
 * native crash) and sends the probe request with replyTo set to the reply messenger.
 */
public final class ProbeConnection implements ServiceConnection {
    public final Ref.ObjectRef binderRef;
    public final Ref.ObjectRef deathRecipientRef;
    public final Messenger replyTo;
    public final AtomicReference<Bundle> reply;
    public final CountDownLatch latch;
    public final AtomicReference<Boolean> died;

    public ProbeConnection(Ref.ObjectRef binderRef, Ref.ObjectRef deathRecipientRef, Messenger replyTo,
            AtomicReference<Bundle> reply, CountDownLatch latch, AtomicReference<Boolean> died) {
        this.binderRef = binderRef;
        this.deathRecipientRef = deathRecipientRef;
        this.replyTo = replyTo;
        this.reply = reply;
        this.latch = latch;
        this.died = died;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is stored before linking, so it can be reached even if linking fails below.
        binderRef.element = binder;
        // The recipient runs on a binder thread when the service's process dies. It marks the
        // death and then releases the waiter.
        IBinder.DeathRecipient recipient = () -> {
            died.set(Boolean.TRUE);
            latch.countDown();
        };
        deathRecipientRef.element = recipient;
        try {
            // The recipient is linked before the request is sent, so a death while the service
            // handles the request is still caught.
            binder.linkToDeath(recipient, 0);
            // The message is obtained with no target handler and what 1; the Messenger delivers it
            // to the service.
            Message request = Message.obtain(null, 1);
            request.replyTo = replyTo;
            new Messenger(binder).send(request);
        } catch (Throwable e) {
            // Any failure here, from a remote that is already dead during linking to a failed
            // send, is treated the same as a death.
            EngineFileLog.errorWithTrace("SevenZipSafety", "probe request failed", e);
            died.set(Boolean.TRUE);
            latch.countDown();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A disconnect after a reply has arrived leaves died unchanged, so a finished probe still
        // counts as a success.
        if (reply.get() == null) {
            died.set(Boolean.TRUE);
        }
        // The latch is released either way. Extra countDown calls on a latch already at zero have
        // no effect.
        latch.countDown();
    }
}
