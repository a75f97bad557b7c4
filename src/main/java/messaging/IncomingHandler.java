package messaging;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the messages a bound archive service receives: kind 1 the extraction worker
 * (ArchiveWorkerService), kind 2 the 7-Zip probe (SevenZipProbeService).
 */
public final class IncomingHandler extends Handler {
    public final Service service;
    public final int kind;

    public IncomingHandler(Service service, Looper looper, int kind) {
        super(looper);
        this.service = service;
        this.kind = kind;
    }
}
