/*
 * Two unrelated groups of static helpers with no shared state. One sets up logging and the crash
 * handler for an engine launch. The other reads little-endian ints and copies the entries
 * described by an ASAR archive's parsed JSON header to disk. extractEntries recurses into
 * directory entries and reuses the same RandomAccessFile throughout.
 */
package helpers;

import android.content.Context;

import app.enginelog.EngineCrashGuard;
import app.enginelog.EngineFileLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch preparation of the engine screens, and the ASAR reading of the Tyrano screen.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * Sets up EngineFileLog in the engine's process and records its uncaught exceptions as a crash
     * of this engine. A guard installed by an earlier launch is replaced, not wrapped.
     */
    public static void prepareLaunch(Context context, String engine, boolean checkPreviousSession) {
        EngineFileLog.init(context, checkPreviousSession);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof EngineCrashGuard) {
            // Unwrapping to the guard's own previous handler keeps repeated launches in one
            // process from nesting guard inside guard; the handler that was there first stays at
            // the bottom.
            previous = ((EngineCrashGuard) previous).previousHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(new EngineCrashGuard(engine, previous));
    }

    /** ASAR header fields are little-endian. */
    public static int readInt(RandomAccessFile raf) throws IOException {
        // RandomAccessFile.readInt is big-endian, so the bytes are swapped: bytes 04 00 00 00 read
        // as 67108864 and become 4.
        return Integer.reverseBytes(raf.readInt());
    }

    /**
     * Writes the ASAR "files" tree under out. A file entry's offset (a decimal string) counts from
     * dataOffset; unpacked entries live beside the archive and links hold no data, so both are
     * skipped. A name that is not a single path segment is refused.
     */
    public static void extractEntries(RandomAccessFile raf, JSONObject files, File out, long dataOffset)
            throws IOException, JSONException {
        out.mkdirs();
        // One 64 KiB buffer per directory level, reused by every file at that level.
        byte[] buf = new byte[65536];
        for (Iterator<String> names = files.keys(); names.hasNext(); ) {
            String name = names.next();
            // Rejects names such as ".." or "a/b", so every target is a direct child of out.
            if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\")) {
                throw new IOException("bad ASAR entry name: " + name);
            }
            JSONObject entry = files.getJSONObject(name);
            File target = new File(out, name);
            JSONObject children = entry.optJSONObject("files");
            if (children != null) {
                extractEntries(raf, children, target, dataOffset);
                continue;
            }
            // A missing unpacked field reads as false.
            if (entry.optBoolean("unpacked") || !entry.has("offset")) {
                continue;
            }
            // size is required for data entries; getLong throws a JSONException when it is
            // missing.
            long remaining = entry.getLong("size");
            // Offsets count from the data area: with dataOffset 1000 and offset "24", reading
            // starts at byte 1024.
            raf.seek(dataOffset + entry.getLong("offset"));
            try (FileOutputStream os = new FileOutputStream(target)) {
                while (remaining > 0) {
                    // Reads at most a buffer's worth or what remains, so a 100000-byte entry takes
                    // chunks of at most 65536 and then 34464.
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, remaining));
                    // -1 means the archive ended before size bytes were copied.
                    if (n < 0) {
                        throw new EOFException("ASAR entry past the end: " + name);
                    }
                    os.write(buf, 0, n);
                    remaining -= n;
                }
            }
        }
    }
}
