/*
 * Promotes the service to the foreground with a fixed notification id and the data-sync type. The
 * manifest must declare that service type, or the call throws on newer API levels.
 */
package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Foreground start with a service type, as API 34 and later require. */
public final class ForegroundStarter {
    private ForegroundStarter() {
    }

    public static void start(Service service, Notification notification) {
        service.startForeground(4202, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
