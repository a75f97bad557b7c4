/*
 * Persists engine log lines and a session marker under a logs directory in the app's external
 * files directory. init must run first, because it sets the log and session files, rotates an
 * oversized log and can check the previous marker. Before init, entries are still buffered and
 * sent to listeners but not written, and session writes are dropped. Every logging helper ends in
 * appendEntry, which keeps recent lines in memory, notifies listeners and appends to the file.
 * recordSessionStart, recordSessionOk and recordCrash overwrite the marker that
 * checkPreviousSession reads on a later start.
 */
package app.enginelog;

import android.content.Context;
import android.util.Log;

import b9.k_2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import l9.j;

import app.functions.l_2;

import x9.m_2;
import kotlin.text.StringsKt;

/**
 * EngineFileLog — 引擎运行日志落盘器。
 *
 * <ol>
 *   <li>在外部文件目录的 logs 下维护一份引擎日志文件，超过 2MB 时轮转为 .old 文件；</li>
 *   <li>同时维护一个 session 标记文件，记录最近一次引擎会话的状态（RUNNING / OK / CRASH），
 *       初始化时据此检测上次会话是否异常结束，结果存入 {@link #lastCrashReport}；</li>
 *   <li>内存中保留最近 400 行日志，并把每一行推送给已注册的监听器；</li>
 *   <li>{@link #tailLog(int)} 返回日志文件最近 N 行文本。</li>
 * </ol>
 */
public final class EngineFileLog {

    private static final long MAX_FILE_BYTES = 2L * 1024 * 1024;
    private static final String LOG_FILE_NAME = "belnevio_engine.log";
    private static final String LOG_OLD_FILE_NAME = "belnevio_engine.log.old";
    private static final String SESSION_FILE_NAME = "belnevio_engine.session";
    private static final int RECENT_BUFFER_LINES = 400;

    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("", Locale.US);

    /**
     * Both stay null until init, and every writer checks for null and skips disk work.
     */
    public static File logFile;
    public static File sessionFile;

    /** 最近日志行的内存缓冲 */
    public static final ArrayDeque<String> recentLines = new ArrayDeque<>(RECENT_BUFFER_LINES);
    /** 每追加一行日志都会收到通知的监听器 */
    public static final CopyOnWriteArrayList<l_2> listeners = new CopyOnWriteArrayList<>();

    /** 上次会话未正常结束时的说明文本 */
    public static volatile String lastCrashReport = null;

    public static final EngineFileLog INSTANCE = new EngineFileLog();

    /**
     * 初始化日志文件与 session 文件
     */
    public static void init(Context context, boolean checkPreviousSession) {
        try {
            File logDir = new File(context.getExternalFilesDir(null), "logs");
            if (!logDir.exists()) logDir.mkdirs();
            logFile = new File(logDir, LOG_FILE_NAME);
            sessionFile = new File(logDir, SESSION_FILE_NAME);

            // Rotation and the session check read the file fields assigned just above, so this
            // order must hold.
            rotateIfLarge();
            // 检查上次会话
            if (checkPreviousSession) {
                INSTANCE.checkPreviousSession();
            }

            writeInfo("EngineFileLog", "" + (logFile != null ? logFile.getAbsolutePath() : null));
        } catch (Exception e) {
            // A failure here only reaches Logcat, and the file fields may stay null, which keeps
            // disk logging off.
            Log.e("EngineFileLog", "init failed", e);
        }
    }

    /**
     * 记录引擎会话开始
     */
    public static void recordSessionStart(String engine, String scenePath) {
        // The marker layout is STATE|engine|millis|detail, which checkPreviousSession reads back;
        // if the process dies before recordSessionOk or recordCrash, this RUNNING marker remains.
        writeSession("RUNNING|" + engine + "|" + System.currentTimeMillis() + "|" + scenePath);
        error("EngineFileLog", "[SESSION] START engine=" + engine + " detail=" + scenePath);
    }

    /**
     * 记录会话正常结束
     */
    public static void recordSessionOk(String engine) {
        // Replacing the RUNNING marker means the next checkPreviousSession finds neither known
        // prefix and reports nothing, unless the engine name itself starts with one.
        writeSession("" + engine + "|" + System.currentTimeMillis() + "|");
        writeInfo("EngineFileLog", "[SESSION] OK engine=" + engine);
    }

    /**
     * 记录捕获到的崩溃
     */
    public static void recordCrash(String engine, Throwable t) {
        StringWriter sw = new StringWriter();
        // The trace text is captured before any write, and a null throwable gives an empty trace
        // and an empty message in the marker.
        if (t != null) t.printStackTrace(new PrintWriter(sw));
        long now = System.currentTimeMillis();
        String message = t != null ? t.getMessage() : null;
        if (message == null) message = "";
        writeSession("CRASH|" + engine + "|" + now + "|" + message);
        String msg = "[SESSION] CRASH engine=" + engine;
        // A null throwable is replaced by a generic RuntimeException because errorWithTrace needs
        // a non-null one.
        errorWithTrace("EngineFileLog", msg, t != null ? t : new RuntimeException("crash"));
        String report = sw.toString();
        if (!m_2.M(report)) {
            // The captured trace is also appended as its own fsynced entry, so it appears in the
            // file a second time.
            INSTANCE.appendEntry("", "EngineFileLog", report, true);
        }
    }

    /** 返回最近 N 行日志 */
    public static String tailLog(int maxLines) {
        File f = logFile;
        // Returns a fixed notice before init, and an empty string when the file does not exist
        // yet, for example right after a rotation.
        if (f == null) return "(日志未初始化)";
        if (!f.exists()) return "";
        try {
            List<String> lines = j.k0(f, x9.a_2.a);
            // Up to maxLines lines come back whole; beyond that, a marker with the dropped count
            // comes first, so 1000 lines with maxLines 800 report 200.
            if (lines.size() <= maxLines) return k_2.l0(lines, "\n", null, null, null, 62);
            return "... (" + (lines.size() - maxLines) + ""
                    + k_2.l0(k_2.s0(maxLines, lines), "\n", null, null, null, 62);
        } catch (Exception e) {
            return "" + e.getMessage() + ")";
        }
    }

    // -------- log helpers --------

    public static void info(String tag, String msg) {
        // info, warn, error and errorWithTrace all force a sync after each line.
        Log.i(tag, msg);
        INSTANCE.appendEntry("", tag, msg, /*doFsync*/ true);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        INSTANCE.appendEntry("", tag, msg, /*doFsync*/ true);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        INSTANCE.appendEntry("", tag, msg, /*doFsync*/ true);
    }

    /**
     * t must be non-null because its trace is printed here, and the message and the full trace go
     * into a single entry.
     */
    public static void errorWithTrace(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String full = msg + "\n" + sw;
        INSTANCE.appendEntry("", tag, full, /*doFsync*/ true);
    }

    public static void error(String tag, String msg, Throwable t) {
        errorWithTrace(tag, msg, t);
    }

    public static void logFailure(String tag, String msg, Throwable t) {
        errorWithTrace(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        // debug, write, writeLine and writeInfo go through appendLine, and since writeInfo uses an
        // empty prefix its lines are still synced.
        appendLine("D", tag, msg);
    }

    public static void write(String prefix, String tag, String message) {
        appendLine(prefix, tag, message);
    }

    public static void writeLine(String prefix, String tag, String message) {
        appendLine(prefix, tag, message);
    }

    public static void writeInfo(String tag, String msg) {
        Log.i(tag, msg);
        appendLine("", tag, msg);
    }

    /** 追加一行日志，不要求 fsync（prefix 为空时 appendEntry 仍会 fsync） */
    public static void appendLine(String prefix, String tag, String message) {
        INSTANCE.appendEntry(prefix, tag, message, /*doFsync*/ false);
    }

    public static void writeSession(String content) {
        File sf = sessionFile;
        if (sf == null) return;
        // Opening the file without append makes each call replace the whole marker; the sync puts
        // it on disk before returning, and any failure is ignored.
        try (FileOutputStream out = new FileOutputStream(sf, false)) {
            out.write(content.getBytes(x9.a_2.a));
            out.flush();
            out.getFD().sync();
        } catch (Exception ignored) {
        }
    }

    public final void checkPreviousSession() {
        File sf = sessionFile;
        if (sf == null || !sf.exists()) return;
        String content;
        try {
            content = m_2.c0(j.l0(sf, x9.a_2.a)).toString();
        } catch (Exception e) {
            return;
        }
        if (content.startsWith("RUNNING|")) {
            List<String> parts = m_2.V(content, new char[]{'|'}, 2);
            // Null pieces fall back to "?" for the engine, 0 for the time and an empty detail.
            String engineText = (String) k_2.i0(1, parts);
            String engine = engineText != null ? engineText : "?";
            String tsText = (String) k_2.i0(2, parts);
            Long tsRaw = tsText != null ? StringsKt.toLongOrNull(tsText) : null;
            long ts = tsRaw != null ? tsRaw : 0L;
            String detailText = (String) k_2.i0(3, parts);
            String detail = detailText != null ? detailText : "";
            // Example: a marker written 5000 ms ago is skipped, while one 9000 ms old or with an
            // unparsable time (ts 0) is reported.
            if (ts > 0 && System.currentTimeMillis() - ts < 8000L) {
                // 8 秒内写入的 RUNNING 不当作上次异常退出
                return;
            }
            lastCrashReport = "" + engine
                    + " 上次异常退出（疑似 native 闪退） ts=" + ts
                    + " detail=" + detail;
            appendEntry("", "EngineFileLog", "" + engine + "" + ts
                    + " detail=" + detail, true);
            // Rewriting the marker as UNCLEAN_SEEN stops the same unclean exit from being reported
            // again at later starts.
            writeSession("UNCLEAN_SEEN|" + engine + "|" + System.currentTimeMillis() + "|" + detail);
        } else if (content.startsWith("CRASH|")) {
            List<String> parts = m_2.V(content, new char[]{'|'}, 2);
            String engineText = (String) k_2.i0(1, parts);
            String engine = engineText != null ? engineText : "?";
            String detailText = (String) k_2.i0(3, parts);
            String detail = detailText != null ? detailText : "";
            // A CRASH marker is left as it is, so later checks report it again until a new session
            // overwrites it.
            lastCrashReport = "" + engine + "" + detail;
        }
    }

    public static void rotateIfLarge() {
        File f = logFile;
        if (f == null) return;
        if (!f.exists()) return;
        // Example: a file of exactly 2,097,152 bytes stays in place, but one more byte makes it
        // rotate.
        if (f.length() <= MAX_FILE_BYTES) return;
        File old = new File(f.getParentFile(), LOG_OLD_FILE_NAME);
        // Only one old generation is kept: the previous .old file is deleted first, and the next
        // append recreates the main file.
        old.delete();
        f.renameTo(old);
    }

    /**
     * 加锁追加一行日志：写入内存缓冲、通知监听器并写入日志文件。
     * doFsync 为 true 或 prefix 为空时写入后强制落盘。
     */
    public final synchronized void appendEntry(String prefix, String tag, String msg, boolean doFsync) {
        // The instance lock keeps lines from different threads whole and in the same order in the
        // buffer and the file.
        String line = DATE_FORMAT.format(new Date()) + " " + prefix + "/" + tag + ": " + msg;
        synchronized (recentLines) {
            // The buffer holds at most 400 lines, and at 400 the oldest is dropped before the new
            // one is added.
            if (recentLines.size() >= RECENT_BUFFER_LINES) recentLines.removeFirst();
            recentLines.addLast(line);
        }
        // Listeners run on the caller's thread while the lock is held, and an exception from one
        // does not stop the others or the file write.
        for (l_2 fn : listeners) {
            try {
                fn.a(line);
            } catch (Exception ignored) {
            }
        }

        File lf = logFile;
        if (lf == null) return;
        try {
            // Rotation is checked before every append, so the file can exceed the limit by at most
            // the one line written last.
            rotateIfLarge();
            try (FileOutputStream out = new FileOutputStream(lf, true)) {
                byte[] line_bytes = (line + "\n").getBytes(x9.a_2.a);
                out.write(line_bytes);
                out.flush();
                if (doFsync || prefix.equals("")) {
                    FileDescriptor fd = out.getFD();
                    try {
                        fd.sync();
                    } catch (Exception ignored) {
                        // sync 失败时改用 FileChannel.force
                        try (FileChannel ch = FileChannel.open(lf.toPath())) {
                            ch.force(true);
                        } catch (Exception ignored2) {
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

}
