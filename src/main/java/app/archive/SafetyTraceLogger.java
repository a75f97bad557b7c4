/*
 * Appends timestamped lines to a trace log for the 7-Zip safety checks, and also serves as an
 * archive-open callback that ignores progress. ensureLogFile must run first to choose the file.
 * After that, writeLine trims, appends and syncs under the instance lock.
 */
package app.archive;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import net.sf.sevenzipjbinding.IArchiveOpenCallback;

/**
 * 探测日志：externalFilesDir()（无则 filesDir）/logs/sevenzip_safety_trace.log；
 * 超过 512KB 时只保留末尾 256K 字符。写入失败一律吞没。
 */
public final class SafetyTraceLogger implements IArchiveOpenCallback {
    /**
     * Trim threshold, measured against the file length in bytes.
     */
    private static final long MAX_LOG_BYTES = 512L * 1024;
    /**
     * Amount kept after trimming, counted in characters of the decoded text, not in bytes.
     */
    private static final int TAIL_BYTES = 256 * 1024;

    public static volatile File logFile;
    public static final SafetyTraceLogger INSTANCE = new SafetyTraceLogger();

    public static void ensureLogFile(Context context) {
        // The path is set once per process, and later calls keep the first one.
        if (logFile != null) {
            return;
        }
        File externalFilesDir = context.getExternalFilesDir(null);
        File logDir = new File(externalFilesDir == null ? context.getFilesDir() : externalFilesDir, "logs");
        logDir.mkdirs();
        logFile = new File(logDir, "sevenzip_safety_trace.log");
    }

    public synchronized void writeLine(String line) {
        File file = logFile;
        // Lines written before ensureLogFile runs are dropped.
        if (file == null) {
            return;
        }
        FileOutputStream outputStream;
        try {
            if (file.length() > MAX_LOG_BYTES) {
                Charset charset = Charsets.UTF_8;
                String content = FilesKt.readText(file, charset);
                int length = content.length();
                // For a 600,000-character log, keep is 262,144 and the first 337,856 characters
                // are cut. A shorter text is kept whole.
                int keep = TAIL_BYTES > length ? length : TAIL_BYTES;
                FilesKt.writeText(file, content.substring(length - keep), charset);
            }
            outputStream = new FileOutputStream(file, true);
        } catch (Throwable exception) {
            return;
        }
        try {
            String timestamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            byte[] bytes = (timestamp + " " + line + "\n").getBytes(Charsets.UTF_8);
            outputStream.write(bytes);
            // sync forces the bytes to storage before returning, so the line survives if the
            // process dies right afterwards.
            outputStream.getFD().sync();
        } catch (Throwable exception) {
            try {
                kotlin.io.CloseableKt.closeFinally(outputStream, exception);
            } catch (Throwable ignored) {}
            return;
        }
        try {
            outputStream.close();
        } catch (Throwable ignored) {}
    }

    // 打开归档回调：不需要进度，空实现
    @Override
    public void setCompleted(Long files, Long bytes) {}

    @Override
    public void setTotal(Long files, Long bytes) {}
}
