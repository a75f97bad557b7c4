package d1;

import java.util.Locale;

/** Stand-in for media3's MimeTypes.normalizeMimeType. */
public final class g0_2 {
    private g0_2() {
    }

    public static String n(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String lower = mimeType.toLowerCase(Locale.ROOT);
        // Media3 also maps audio/x-wav, skipped here.
        return lower.equals("audio/x-flac") ? "audio/flac" : lower.equals("audio/mp3") ? "audio/mpeg" : lower;
    }
}
