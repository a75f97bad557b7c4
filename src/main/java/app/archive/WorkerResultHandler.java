/*
 * Runs on the given looper and sorts messages by what. Progress bundles go to listener as they
 * arrive. A done or failed reply completes the shared CompletableDeferred and logs the time
 * elapsed since startNanos, tagged with the worker number in index.
 */
package app.archive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.enginelog.EngineFileLog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableDeferred;
import org.torrevik.belnevio.MainActivity;

/**
 * Replies of the :archive worker: 101 progress {current, total, fileName} to the listener, 102
 * done {outputPath} and 103 failed {code, message} complete the waiting request.
 */
public final class WorkerResultHandler extends Handler {
    public final Function1<Object, Unit> listener;
    public final int index;
    public final MainActivity activity;
    /**
     * startNanos is a System.nanoTime reading, so it is only compared with other nanoTime
     * readings.
     */
    public final long startNanos;
    public final CompletableDeferred<Bundle> result;

    public WorkerResultHandler(Function1<Object, Unit> listener, int index, MainActivity activity, long startNanos,
            CompletableDeferred<Bundle> result, Looper looper) {
        super(looper);
        this.listener = listener;
        this.index = index;
        this.activity = activity;
        this.startNanos = startNanos;
        this.result = result;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // This is computed on every message, progress included. Example: 2,500,000,000 ns gives
        // 2500 ms.
        long elapsedMs = (System.nanoTime() - startNanos) / 1_000_000L;
        switch (msg.what) {
            case 101:
                // The whole bundle is passed on as it arrived, without reading current, total or
                // fileName here.
                listener.invoke(data);
                break;
            case 102:
                EngineFileLog.writeInfo("BelnevioMain", "[Archive] worker #" + index + " done in " + elapsedMs + "ms: " + data.getString("outputPath"));
                // complete returns false if the deferred is already done, so a second final reply
                // has no effect.
                result.complete(data);
                break;
            case 103:
                // A missing code becomes EXTRACT_FAILED. A missing message stays null through to
                // getMessage.
                String code = data.getString("code", "EXTRACT_FAILED");
                EngineFileLog.warn("BelnevioMain", "[Archive] worker #" + index + " failed after " + elapsedMs + "ms: " + code + " " + data.getString("message"));
                result.completeExceptionally(new ExtractWorkerException(code, data.getString("message")));
                break;
            default:
                // The default Handler implementation does nothing, so unknown whats are dropped.
                super.handleMessage(msg);
        }
    }
}
