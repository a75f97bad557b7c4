// Stand-in for the wakelock_plus plugin's Wakelock: keeps the screen on through the attached
// activity's window flag.
package wakelock;

import android.app.Activity;
import android.view.WindowManager;

import app.tasks.NoActivityException;
import support.ActivityRef;
import unnamed.PluginHandle;
import unnamed.ToggleMessage;

public final class WakelockApi implements PluginHandle {
    public final ActivityRef activityRef = new ActivityRef();

    public void toggle(ToggleMessage message) throws NoActivityException {
        Activity activity = activityRef.activity;
        if (activity == null) {
            throw new NoActivityException();
        }
        // A null enable clears the flag here, while the plugin's Wakelock fails on
        // message.enable!!.
        if (Boolean.TRUE.equals(message.enable)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
