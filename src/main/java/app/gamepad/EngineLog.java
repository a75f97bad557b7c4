/*
 * Mirrors log messages to Logcat and, once logFile is set, appends them as timestamped lines to
 * that file. The file is rotated to a single .old copy when it grows past 2 MiB. writeLine is
 * synchronized, so rotation, date formatting and appending from several threads do not interleave.
 */
package app.gamepad;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class EngineLog {
    public static final EngineLog INSTANCE = new EngineLog();
    /**
     * Null until assigned elsewhere; while it is null, writeLine writes nothing to disk.
     */
    public static File logFile = null;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public final synchronized void writeLine(String level, String tag, String message) {
        File file = logFile;
        if (file == null) return;
        try {
            // 2 * 1024 * 1024 = 2,097,152 bytes. Past that, the previous .old file is deleted and
            // the current log is renamed to it, so the next append starts a fresh file.
            if (file.exists() && file.length() > 2 * 1024 * 1024) {
                File old = new File(file.getParentFile(), "nimbo_engine.log.old");
                old.delete();
                file.renameTo(old);
            }
            String timestamp = dateFormat.format(new Date());
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                String line = timestamp + " " + level + "/" + tag + ": " + message + "\n";
                byte[] bytes = line.getBytes(x9.a_2.a);
                bytes.getClass();
                fos.write(bytes);
                fos.close();
            } catch (Throwable closeErr) {
                // Closes the stream with the original error attached as suppressed, then rethrows
                // it; the outer catch drops any Exception, so a failed write never reaches the
                // caller.
                try {
                    throw closeErr;
                } catch (Throwable rethrown) {
                    kotlin.io.CloseableKt.closeFinally(fos, closeErr);
                    throw rethrown;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void logInfo(String message) {
        Log.i("RpgMakerMV", message);
        writeLine("I", "RpgMakerMV", message);
    }

    /**
     * Appends the full stack trace after the message so the file keeps what Logcat shows.
     */
    public final void logError(String tag, String message, Exception e) {
        Log.e(tag, message, e);
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        writeLine("E", tag, message + "\n" + sw);
    }
}
