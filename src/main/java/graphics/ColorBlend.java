package graphics;

import androidx.core.graphics.ColorUtils;

/** Stand-in for androidx.core's ColorUtils. */
public final class ColorBlend {
    private ColorBlend() {
    }

    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int composite(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }
}
