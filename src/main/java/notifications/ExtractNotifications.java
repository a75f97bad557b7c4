/*
 * Registers the extraction channel once and builds the ongoing progress notification, which
 * carries a cancel action aimed at ArchiveForegroundService. It also asks that service to stop.
 * ensureChannel must have run before the notification is posted, because posting to a channel that
 * does not exist shows nothing on newer Android.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.torrevik.belnevio.ArchiveForegroundService;

import w.i_2;

/** The in-process extraction's notifications on channel "belnevio_archive_extract", and its foreground service's stop. */
public final class ExtractNotifications {
    private ExtractNotifications() {
    }

    public static void ensureChannel(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The early return when the channel already exists means settings are applied only at
        // first creation. Without a NotificationManager, no channel is created at all.
        if (manager == null || manager.getNotificationChannel(ExtractChannel.CHANNEL_ID) != null) {
            return;
        }
        NotificationChannel channel = ExtractChannel.createChannel();
        ExtractChannel.applyDefaults(channel);
        ExtractChannel.applyAlertSettings(channel);
        manager.createNotificationChannel(channel);
    }

    /** Progress of one archive: "3 / 10 · file" when the total is known, else the text alone. */
    public static Notification buildNotification(Context context, String archiveName, int current, int total, String text) {
        Intent cancelIntent = new Intent(context, ArchiveForegroundService.class).setAction("com.belnevio.archive.fg.CANCEL");
        // A fixed request code with FLAG_UPDATE_CURRENT makes every rebuild reuse the same
        // PendingIntent, so there is only ever one cancel action. FLAG_IMMUTABLE keeps its intent
        // from being changed by the receiver.
        PendingIntent cancelPendingIntent = PendingIntent.getService(context, 2, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        i_2 builder = new i_2(context, ExtractChannel.CHANNEL_ID);
        builder.e = i_2.c("正在解压 ".concat(archiveName));
        // With current 3, total 10 and text "a.png" this gives "3 / 10 · a.png"; with a total of 0
        // it gives "a.png".
        builder.f = i_2.c(total > 0 ? current + " / " + total + " · " + text : text);
        builder.q.icon = android.R.drawable.stat_sys_download;
        builder.d(Notification.FLAG_ONGOING_EVENT);
        builder.d(Notification.FLAG_ONLY_ALERT_ONCE);
        builder.m = Notification.CATEGORY_PROGRESS;
        builder.a(0, "取消", cancelPendingIntent);
        // This uses the same total > 0 test as the content text above, so the text and these
        // arguments always agree on whether a count is known.
        if (total > 0) {
            builder.e(total, false, current);
        } else {
            builder.e(0, true, 0);
        }
        return builder.b();
    }

    /** Takes the extraction's foreground service down (its STOP action). */
    public static void stopArchiveService(Context context) {
        // The stop is delivered as a start command carrying the STOP action, so the service's own
        // command handling performs the stop. startService also creates the service if it is not
        // running.
        context.startService(new Intent(context, ArchiveForegroundService.class).setAction("com.belnevio.archive.fg.STOP"));
    }
}
