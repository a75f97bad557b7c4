/*
 * Receives extraction progress as (current, total, fileName). While ArchiveForegroundService is
 * running, it refreshes the ongoing notification; it also forwards every update to Flutter.
 * Notification refreshes use the static ArchiveForegroundService.lastStartTime as their throttle
 * clock. The channel call is posted to handler, so ProgressRunnable runs on that handler's thread.
 */
package app.archive;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import notifications.ExtractNotifications;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.torrevik.belnevio.ArchiveForegroundService;
import org.torrevik.belnevio.MainActivity;

public final class ExtractProgressListener implements Function3 {
    public final MainActivity activity;
    public final String archiveName;
    public final Handler handler;
    public final MethodChannel progressSink;

    public ExtractProgressListener(MainActivity activity, String archiveName, Handler handler, MethodChannel progressSink) {
        this.activity = activity;
        this.archiveName = archiveName;
        this.handler = handler;
        this.progressSink = progressSink;
    }

    @Override
    public final Object invoke(Object currentObj, Object totalObj, Object fileNameObj) {
        Context context = activity;
        String archiveName = this.archiveName;
        Handler handler = this.handler;
        MethodChannel progressSink = this.progressSink;
        int current = ((Integer) currentObj).intValue();
        int total = ((Integer) totalObj).intValue();
        String fileName = (String) fileNameObj;

        // A null activity or file name throws NullPointerException here, before any work is done.
        context.getClass();
        fileName.getClass();

        // Throttle notification updates, but always show the final one.
        if (ArchiveForegroundService.running) {
            long now = SystemClock.elapsedRealtime();
            // Example: after a refresh at 1000 ms, an update at 1300 ms is skipped unless current
            // equals total; one at 1450 ms refreshes and moves the clock to 1450.
            if (now - ArchiveForegroundService.lastStartTime >= 400 || current == total) {
                ArchiveForegroundService.lastStartTime = now;
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                if (nm != null) {
                    // The fixed id 4202 means each refresh replaces the same notification rather
                    // than adding one.
                    nm.notify(4202,
                            ExtractNotifications.buildNotification(context, archiveName, current, total, fileName));
                }
            }
        }

        // Posted on every call, whether or not the notification was throttled.
        handler.post(new ProgressRunnable(progressSink, current, total, fileName));
        return Unit.INSTANCE;
    }
}
