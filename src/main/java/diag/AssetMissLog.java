package diag;

import java.util.ArrayList;

import app.gamepad.WebResourceLoader;

/**
 * The RPG Maker file servers' miss log on WebResourceLoader.queue, also known as
 * NativeAssetLog.drainLogLines and ArtemisCompat.recordLogLine/drainLogLines (where the shrinker
 * merged its body; ArtemisCompat is not in the build yet).
 */
public final class AssetMissLog {
    private AssetMissLog() {
    }

    /** Keeps the 200 newest trimmed lines; blank lines are ignored. */
    public static void add(String line) {
        String trimmed = line.trim();
        if (trimmed.length() == 0) {
            return;
        }
        WebResourceLoader.queue.add(trimmed);
        while (WebResourceLoader.queue.size() > 200) {
            WebResourceLoader.queue.poll();
        }
    }

    /** Takes every logged line, oldest first, and empties the log. */
    public static ArrayList list() {
        ArrayList lines = new ArrayList();
        Object line;
        while ((line = WebResourceLoader.queue.poll()) != null) {
            lines.add(line);
        }
        return lines;
    }
}
