/*
 * Extends NotificationCompat.Builder with public fields that callers fill in and short methods
 * that forward to builder calls. Nothing from the fields reaches the builder until b() copies them
 * in and builds. q is a bare Notification that only holds the icon and extra flags, which b()
 * merges into the built notification.
 */
package w;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * androidx NotificationCompat.Builder under its short names: e title, f text, g contentIntent,
 * m category, q the notification whose icon and flags callers set; b() builds with them.
 */
public final class i_2 extends NotificationCompat.Builder {
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public String m;
    public final Notification q = new Notification();

    public i_2(Context context, String channelId) {
        super(context, channelId);
    }

    public static CharSequence c(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /**
     * Flags only build up here by OR and take effect in b().
     */
    public final void d(int mask) {
        q.flags |= mask;
    }

    public final void a(int icon, CharSequence title, PendingIntent intent) {
        addAction(icon, title, intent);
    }

    /**
     * Takes indeterminate before progress, unlike setProgress, so the last two arguments swap
     * places when forwarded.
     */
    public final void e(int max, boolean indeterminate, int progress) {
        setProgress(max, progress, indeterminate);
    }

    public final Notification b() {
        setContentTitle(e).setContentText(f).setContentIntent(g).setCategory(m).setSmallIcon(q.icon);
        Notification notification = build();
        // The flags are ORed onto those build() set, so they can add flags but never clear any.
        notification.flags |= q.flags;
        return notification;
    }
}
