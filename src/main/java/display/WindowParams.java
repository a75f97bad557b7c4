/*
 * Sets the short-edges cutout mode on the params passed in; the window sees the change only once
 * the caller applies those params to it.
 */
package display;

import android.view.WindowManager;

public final class WindowParams {
    private WindowParams() {
    }

    /** The window extends into the display cutout on the short edges (API 28). */
    public static void applyCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
