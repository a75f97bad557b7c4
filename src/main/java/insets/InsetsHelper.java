/*
 * Sets one system-bars behavior on the controller passed in; it only matters once the bars have
 * been hidden through that controller.
 */
package insets;

import android.view.WindowInsetsController;

public final class InsetsHelper {
    private InsetsHelper() {
    }

    /** Hidden system bars come back for a moment on a swipe from the edge. */
    public static void setTransientBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
