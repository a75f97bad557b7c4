package k7;

import android.media.MediaCodecInfo;

/** Stand-in for media3's performance-point check: c is the point an HD stream needs (1280x720 at 60 fps). */
public final class a_2 {
    private a_2() {
    }

    public static void i() {
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint c() {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }
}
