// Stand-in for the wakelock_plus plugin's holder of the activity the plugin is attached to.
package support;

import android.app.Activity;

public final class ActivityRef {
    public Activity activity;
}
