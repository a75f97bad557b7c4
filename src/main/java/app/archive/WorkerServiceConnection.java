/*
 * Manages the binding to the worker service. On connect, the messenger is kept in remoteRef and in
 * activity.workerMessenger, and then the request bundle is sent as what MSG_EXTRACT with replyTo,
 * so the worker answers to that messenger. A failed send, a disconnect or a dead binding fails the
 * shared result, unless a reply has already completed it.
 */
package app.archive;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import app.enginelog.EngineFileLog;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CompletableDeferred;
import org.torrevik.belnevio.MainActivity;

/**
 * Connection to the :archive worker. Once bound it keeps the worker's messenger (also in
 * activity.workerMessenger, where cancelWorker finds it) and sends the extract request (what 1)
 * with replies going to replyTo. Losing the worker before its result fails the request.
 */
public final class WorkerServiceConnection implements ServiceConnection {
    public static final int MSG_EXTRACT = 1;
    public final CompletableDeferred<Bundle> result;
    /**
     * remoteRef is shared with the code that made this connection, which sees the messenger once
     * the service is bound.
     */
    public final Ref.ObjectRef<Object> remoteRef;
    public final int index;
    public final MainActivity activity;
    public final long startNanos;
    public final Bundle request;
    public final Messenger replyTo;

    public WorkerServiceConnection(CompletableDeferred<Bundle> result, Ref.ObjectRef<Object> remoteRef, int index,
            MainActivity activity, long startNanos, Bundle request, Messenger replyTo) {
        this.result = result;
        this.remoteRef = remoteRef;
        this.index = index;
        this.activity = activity;
        this.startNanos = startNanos;
        this.request = request;
        this.replyTo = replyTo;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Messenger remote = new Messenger(binder);
        remoteRef.element = remote;
        // The activity's copy is written before the request is sent, so a cancel can reach the
        // worker as soon as work may start.
        activity.workerMessenger = remote;
        EngineFileLog.writeInfo("BelnevioMain", "[Archive] worker #" + index + " bound after " + (System.nanoTime() - startNanos) / 1_000_000L + "ms");
        try {
            // The request bundle is attached as is, so all extraction parameters travel in it.
            Message message = Message.obtain(null, MSG_EXTRACT);
            message.setData(request);
            message.replyTo = replyTo;
            remote.send(message);
        } catch (Throwable e) {
            // The failure text is a fixed prefix followed by the exception's message, which may be
            // null.
            fail("无法发送解压请求: " + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A disconnect and a dead binding produce the same failure text.
        fail("解压服务意外断开");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        fail("解压服务意外断开");
    }

    private void fail(String message) {
        // If a done or failed reply already completed the result, a later disconnect, such as the
        // worker exiting after finishing, is neither logged nor treated as a failure.
        if (!result.isCompleted()) {
            EngineFileLog.warn("BelnevioMain", "[Archive] worker #" + index + ": " + message);
            result.completeExceptionally(new ExtractWorkerException("EXTRACT_FAILED", message));
        }
    }
}
