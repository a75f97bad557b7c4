package insets;

import android.graphics.Point;

/** Stand-in for androidx.core's RoundedCornerCompat: corner position 0-3, radius and centre (nothing here reads them back). */
public final class RoundedCornerInfo {
    public RoundedCornerInfo(int position, int radius, Point center) {
    }
}
