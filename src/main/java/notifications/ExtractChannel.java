/*
 * Creates the low-importance notification channel for extraction progress and configures it with
 * no badge, sound or vibration. ExtractNotifications calls the three steps in order before
 * registering the channel.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The archive extraction notification channel: quiet, no badge, progress only. */
public final class ExtractChannel {
    public static final String CHANNEL_ID = "belnevio_archive_extract";

    private ExtractChannel() {
    }

    public static NotificationChannel createChannel() {
        // The settings take effect only if they are applied before the channel is registered;
        // after that, the system keeps the stored values.
        return new NotificationChannel(CHANNEL_ID, "解压", NotificationManager.IMPORTANCE_LOW);
    }

    public static void applyDefaults(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void applyAlertSettings(NotificationChannel channel) {
        channel.setSound(null, null);
        channel.enableVibration(false);
    }
}
