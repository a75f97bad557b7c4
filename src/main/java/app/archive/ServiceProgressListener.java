/*
 * Handles extraction progress inside ArchiveWorkerService. While the service runs in the
 * foreground, it refreshes the service's progress notification, and it sends every update to the
 * replyTo Messenger. The throttle clock is the service's own lastUpdateMillis, which every
 * listener built for that service reads and writes.
 */
package app.archive;

import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.torrevik.belnevio.ArchiveWorkerService;

public final class ServiceProgressListener implements Function3 {
    public final ArchiveWorkerService service;
    public final String archiveName;
    public final Messenger replyTo;

    public ServiceProgressListener(ArchiveWorkerService service, String archiveName, Messenger replyTo) {
        this.service = service;
        this.archiveName = archiveName;
        this.replyTo = replyTo;
    }

    @Override
    public final Object invoke(Object currentObj, Object totalObj, Object fileNameObj) {
        ArchiveWorkerService service = this.service;
        String archiveName = this.archiveName;
        Messenger replyTo = this.replyTo;
        int current = ((Integer) currentObj).intValue();
        int total = ((Integer) totalObj).intValue();
        String fileName = (String) fileNameObj;

        // A null file name throws NullPointerException before any notification or message is sent.
        fileName.getClass();

        // Throttle notification updates, but always show the final one.
        if (service.foreground) {
            long now = SystemClock.elapsedRealtime();
            // With lastUpdateMillis at 2000, an update at 2399 ms is skipped unless current equals
            // total; one at 2400 ms passes, since the check is >= 400.
            if (now - service.lastUpdateMillis >= 400 || current == total) {
                service.lastUpdateMillis = now;
                NotificationManager nm = service.getSystemService(NotificationManager.class);
                if (nm != null) {
                    // The fixed id 4201, distinct from the 4202 used by ExtractProgressListener,
                    // means each refresh replaces the same notification.
                    nm.notify(4201,
                            service.buildProgressNotification(current, total, archiveName, fileName));
                }
            }
        }

        // Sent for every update, throttled or not, with message code 101 and the same three keys
        // that ProgressRunnable sends to Flutter.
        Bundle data = new Bundle();
        data.putInt("current", current);
        data.putInt("total", total);
        data.putString("fileName", fileName);
        ArchiveWorkerService.sendMessage(replyTo, 101, data);
        return Unit.INSTANCE;
    }
}
