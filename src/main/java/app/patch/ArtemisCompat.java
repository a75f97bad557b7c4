/*
 * Prepares a game directory and bundles many small platform helpers. patchDirectory decides
 * whether a directory needs work and hands it to applyBasePatch. applyBasePatch takes system.ini
 * from disk or from the .pfs archives (readFileFromPfs, then readPfsEntry, then
 * parseTableEntries), builds a settings map for GameLauncher.writeSystemIniConfig, extracts two
 * table files and renames list_windows files. The static fields are shared caches: reflected Trace
 * methods and the trace tag, the transition-alpha flag and the AudioManager. The instance methods
 * form a decoder base whose untyped reads throw unless a subclass overrides them. The remaining
 * methods are argument checks, int and WorkManager enum conversions, vector path parsing and
 * bit-stream skipping.
 */
package app.patch;

import tasks.Throws;

import androidx.work.BackoffPolicy;
import app.downloader.Concat;
import androidx.work.NetworkType;
import androidx.work.OutOfQuotaPolicy;
import app.downloader.UriEntry;
import androidx.work.WorkInfo;

import app.archive.ExtractResult;
import app.archive.FileNameComparator;
import app.archive.GameLauncher;
import app.archive.PfsEntry;
import app.archive.WinDims;

import app.enginelog.EngineFileLog;

import app.functions.Invoke2;
import app.functions.ValueSupplier;

import app.gamepad.WebResourceLoader;

import app.task.worker.IntTable;
import app.task.worker.IntTables;


import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.View;

import com.google.common.base.Strings;
import com.google.common.math.IntMath;

import app.checks.IllegalStateHandler;

import kotlin.collections.CollectionsKt;
import kotlin.collections.ArrayDeque;
import kotlin.collections.MapsKt;

import com.google.crypto.tink.shaded.protobuf.p0;



import kotlin.Pair;

import decoder.MetadataBuffer;

import kotlinx.serialization.descriptors.SerialDescriptor;

import encoding.MessageReader;

import kotlin.io.FilesKt;

import format.TextJoin;


import androidx.core.graphics.ColorUtils;
import graphics.PathCommand;

import image.ImageDims;

import insets.RoundedCornerInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jdk7.AutoCloseableKt;

import metadata.DecodeResult;

import model.Element;

import res.CachedColor;
import res.ColorCache;
import res.ThemeKey;

import serialization.ValueVisitor;

import sqlite.Database;
import sqlite.SqlStatement;

import text.CharSearch;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import tracing.SystemTraceCalls;

import util.BitReader;

import widget.TooltipHandler;

public abstract class ArtemisCompat {
    /**
     * Cached by getAudioManager. When called off the main thread, a background executor thread
     * writes it.
     */
    public static android.media.AudioManager audioManager;
    public static boolean traceTagLoaded;
    /**
     * Looked up lazily on the first isTraceTagEnabled call below API 29. It stays null until then.
     */
    public static Method isTagEnabledMethod;
    public static Method asyncTraceBeginMethod;
    public static Method asyncTraceEndMethod;
    public static Field traceTagField;
    /**
     * Filled from Trace.TRACE_TAG_APP only inside isTraceTagEnabled. asyncTraceBegin and
     * asyncTraceEnd pass whatever value it holds, which is 0 until isTraceTagEnabled has run on an
     * API level below 29.
     */
    public static long traceTagApp;
    /**
     * Starts true. It is cleared for good, for every caller, the first time setTransitionAlpha or
     * getTransitionAlpha catches NoSuchMethodError. After that both use plain alpha.
     */
    public static boolean transitionAlphaEnabled = true;

    /**
     * Copies the whole reader into a StringWriter in 8192-character chunks until read returns a
     * negative count. The reader is left open for the caller to close.
     */
    public static final String readAllText(Reader reader) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buf = new char[8192];
        for (int n = reader.read(buf); n >= 0; n = reader.read(buf)) {
            sw.write(buf, 0, n);
        }
        String text = sw.toString();
        text.getClass();
        return text;
    }

    /**
     * Trims the line and ignores it if nothing is left. After adding it to the shared queue, it
     * polls from the head until at most 200 lines remain, so the oldest lines are the ones
     * dropped. For example, with 200 queued, adding one makes 201 and the loop removes the oldest.
     */
    public static final void recordLogLine(String line) {
        String trimmed = CharSearch.trim(line).toString();
        if (trimmed.length() == 0) {
            return;
        }

        WebResourceLoader.queue.add(trimmed);
        while (WebResourceLoader.queue.size() > 200) {
            WebResourceLoader.queue.poll();
        }
    }

    /**
     * The initial capacity is the queue size capped at 200. Polling continues until the queue
     * returns null, so lines added while draining are also collected, and the queue is left empty.
     */
    public static final ArrayList drainLogLines() {
        int initialSize = WebResourceLoader.queue.size();
        ArrayList lines = new ArrayList(initialSize > 200 ? 200 : initialSize);
        String line;
        while ((line = (String) WebResourceLoader.queue.poll()) != null) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * Returns null below API 31 or when the display reports no corner at the requested position.
     * Framework positions 0 to 3 map to the same numbers 0 to 3. Any other value goes to
     * IllegalStateHandler.illegalArgument, and the null return after it is reached only if that
     * handler returns.
     */
    public static final RoundedCornerInfo getRoundedCornerInfo(
            Display display,
            int position
    ) {
        if (Build.VERSION.SDK_INT < 31) {
            return null;
        }

        RoundedCorner roundedCorner = display.getRoundedCorner(position);
        if (roundedCorner == null) {
            return null;
        }

        int cornerPosition = roundedCorner.getPosition();
        int jvmPosition;
        if (cornerPosition != 0) {
            jvmPosition = 1;
            if (cornerPosition != 1) {
                jvmPosition = 2;
                if (cornerPosition != 2) {
                    jvmPosition = 3;
                    if (cornerPosition != 3) {
                        IllegalStateHandler.illegalArgument(TextJoin.withInt(cornerPosition, "Invalid position: "));
                        return null;
                    }
                }
            }
        } else {
            jvmPosition = 0;
        }

        int radius = roundedCorner.getRadius();
        Point center = roundedCorner.getCenter();
        return new RoundedCornerInfo(jvmPosition, radius, center);
    }

    /**
     * Does a breadth-first walk with a deque, starting at root. It descends into every direct
     * child directory of root and into any directory named system or table (any case) at any
     * depth. Files whose name contains list_windows in any case are renamed with that text
     * replaced by list_android. The return value counts renames plus deletions.
     */
    public static int renameListWindowsFiles(File root) {
        ArrayDeque queue = new ArrayDeque();
        queue.addLast(root);
        int renamed = 0;

        while (!queue.isEmpty()) {
            File dir = (File) queue.removeFirst();
            File[] children = dir.listFiles();
            // listFiles returns null for a non-directory or on an I/O error. Such entries are
            // simply skipped.
            if (children == null) {
                continue;
            }

            for (File child : children) {
                if (child.isDirectory()) {
                    // A directory is queued only when its name is system or table, or when it sits
                    // directly under root. Other directories deeper down are not visited.
                    if (!StringsKt.equals(child.getName(), "system", true)
                            && !StringsKt.equals(child.getName(), "table", true)
                            && !Intrinsics.areEqual(child.getParentFile(), root)) {
                        continue;
                    }
                    queue.addLast(child);
                    continue;
                }

                String name = child.getName();
                name.getClass();
                if (!CharSearch.contains(name, "list_windows", true)) {
                    continue;
                }

                // The case-insensitive replace writes lowercase list_android whatever the original
                // case. For example, LIST_WINDOWS_JA.tbl becomes list_android_ja.tbl.
                String replaced = StringsKt.replace(name, "list_windows", "list_android", true);
                if (!replaced.equals(name)) {
                    File target = new File(child.getParentFile(), replaced);
                    // When the list_android file already exists, the list_windows copy is deleted
                    // instead and counted even if delete fails. A failed renameTo is not counted.
                    if (target.exists()) {
                        child.delete();
                        renamed++;
                    } else if (child.renameTo(target)) {
                        renamed++;
                    }
                }
            }
        }

        return renamed;
    }

    public static ExtractResult applyBasePatch(File root, boolean force) throws IOException {
        // The on-disk system.ini is read as UTF-8 when it is a regular file. Otherwise it stays
        // null.
        File localSystemIni = new File(root, "system.ini");
        String existingSystemIni = localSystemIni.isFile()
                ? FilesKt.readText(localSystemIni, Charsets.UTF_8)
                : null;

        boolean fromPfs = false;
        String systemIniText = existingSystemIni;
        // Archive lookup happens when there is no local file, when force is set, or when the local
        // text lacks a [WINDOWS] section (any case). The archive text replaces the local text only
        // if an archive entry was found, so a forced run with no archive copy still parses the
        // local file.
        if (existingSystemIni == null || force || !CharSearch.contains(existingSystemIni, "[WINDOWS]", true)) {
            byte[] pfsBytes = readFileFromPfs(root, "system.ini", null);
            String pfsIniText = pfsBytes == null
                    ? null
                    : new String(pfsBytes, Charsets.UTF_8);

            if (pfsIniText != null) {
                fromPfs = true;
                systemIniText = pfsIniText;
            }
        }

        WinDims parsed;
        // Null or blank text yields no width or height, with the charset flag on. Later this gives
        // 1280x720 plus CHARSET = UTF-8.
        if (systemIniText == null || CharSearch.isBlank(systemIniText)) {
            parsed = new WinDims(null, null, true);
        } else {
            String width = null;
            String height = null;
            boolean charset = false;
            boolean inWindowsSection = false;

            // A line starting with [ switches the current section. CHARSET anywhere in any
            // non-header line, including comment lines, turns the charset flag on. WIDTH and
            // HEIGHT are taken only inside [WINDOWS], from lines that contain = and do not start
            // with ;. A later occurrence overwrites an earlier one.
            Iterator lines = kotlin.text.StringsKt.lineSequence(systemIniText).iterator();
            while (lines.hasNext()) {
                String trimmed = CharSearch.trim((String) lines.next()).toString();
                if (StringsKt.startsWith(trimmed, "[", false)) {
                    inWindowsSection = trimmed.equalsIgnoreCase("[WINDOWS]");
                } else {
                    if (CharSearch.contains(trimmed, "CHARSET", true)) {
                        charset = true;
                    }

                    if (inWindowsSection && CharSearch.contains(trimmed, "=", false)
                            && !StringsKt.startsWith(trimmed, ";", false)) {
                        int separatorIndex = CharSearch.indexOf(trimmed, "=", 0, false, 6);
                        // The key is the trimmed text before the first =. It is compared
                        // case-insensitively.
                        String key = CharSearch.trim(
                                separatorIndex == -1
                                        ? trimmed
                                        : trimmed.substring(0, separatorIndex)
                        ).toString();

                        if (StringsKt.equals(key, "WIDTH", true)) {
                            // The value after the first = is trimmed and rebuilt in a fixed form.
                            // For example, "width=1920 " becomes "WIDTH = 1920".
                            String width1 = CharSearch.substringAfter(trimmed, "=");
                            width = TextJoin.join("WIDTH = ", CharSearch.trim(width1).toString());
                        } else if (StringsKt.equals(key, "HEIGHT", true)) {
                            String height1 = CharSearch.substringAfter(trimmed, "=");
                            height = TextJoin.join("HEIGHT = ", CharSearch.trim(height1).toString());
                        }
                    }
                }
            }

            parsed = new WinDims(width, height, charset);
        }

        // Missing dimensions fall back to 1280 and 720.
        String width = parsed.widthLine != null ? parsed.widthLine : "WIDTH = 1280";
        String height = parsed.heightLine != null ? parsed.heightLine : "HEIGHT = 720";
        String charsetLine = parsed.hasCharset ? "CHARSET = UTF-8" : null;

        // A LinkedHashMap keeps insertion order: WIDTH, HEIGHT, SIDECUT, BOOT, FONT_CACHE_SIZE,
        // then the optional CHARSET, then the marker key. Width and height are cut back out of the
        // "KEY = value" lines, so "WIDTH = 1920" stores "1920".
        LinkedHashMap<String, Object> target = new LinkedHashMap<>(MapsKt.mapCapacity(5));
        MapsKt.putAll(target, new Pair[]{
                new Pair(
                        "WIDTH",
                        CharSearch.trim(CharSearch.substringAfter(width, "=")).toString()
                ),
                new Pair(
                        "HEIGHT",
                        CharSearch.trim(CharSearch.substringAfter(height, "=")).toString()
                ),
                new Pair("SIDECUT", "0"),
                new Pair("BOOT", "system/first.iet"),
                new Pair("FONT_CACHE_SIZE", "8388608")
        });

        if (charsetLine != null) {
            target.put("CHARSET", "UTF-8");
        }

        // The marker key is added with value 1 on every run of this method.
        target.put("_BELNEVIO_BASE_PATCH", "1");

        String rootPath = root.getAbsolutePath();
        rootPath.getClass();
        // If anything after this point throws, the exception reaches patchDirectory. Its fallback
        // replaces this configuration with fixed defaults.
        GameLauncher.writeSystemIniConfig(rootPath, (Map) target);

        // Each pair holds a lowercase-able archive path in backslash form and a slash-separated
        // destination under root.
        Iterator<Pair> tables = ((List<Pair>) CollectionsKt.listOf(new Pair[]{
                new Pair("system\\table\\list_windows.tbl", "system/table/list_android.tbl"),
                new Pair("system\\table\\list_windows_ja.tbl", "system/table/list_android_ja.tbl")
        })).iterator();

        while (tables.hasNext()) {
            Pair entry = tables.next();
            String windows = (String) entry.getFirst();
            String android = (String) entry.getSecond();

            File androidFile = new File(root, android);
            // A destination that already exists as a non-empty file is left untouched and not read
            // from the archive.
            if (androidFile.isFile() && androidFile.length() > 0L) {
                continue;
            }

            Locale locale = Locale.ROOT;
            locale.getClass();
            // The lowercased backslash path is passed as innerPath. readPfsEntry compares entry
            // names after turning / into \ and lowercasing them.
            String innerPath = windows.toLowerCase(locale);
            innerPath.getClass();

            byte[] tableBytes = readFileFromPfs(root, null, innerPath);
            if (tableBytes == null) {
                continue;
            }

            File parent = androidFile.getParentFile();
            if (parent != null) {
                // The result of mkdirs is not checked. If the directory cannot be created,
                // writeBytes throws, and patchDirectory takes its fallback path.
                parent.mkdirs();
            }
            FilesKt.writeBytes(androidFile, tableBytes);
            EngineFileLog.writeInfo(
                    "ArtemisBasePatch",
                    "extracted " + android + " (" + tableBytes.length + " bytes)"
            );
        }

        // The rename pass runs after extraction. Any list_windows file still present, whatever its
        // source, ends up as list_android.
        int renamed = renameListWindowsFiles(root);

        // The status string accumulates tags. For example, an archive-sourced ini, two renames and
        // force give "ok+ini_from_pfs+renamed=2+force".
        StringBuilder result = new StringBuilder("ok");
        if (fromPfs) {
            result.append("+ini_from_pfs");
        }
        if (renamed > 0) {
            result.append("+renamed=").append(renamed);
        }
        if (force) {
            result.append("+force");
        }

        EngineFileLog.writeInfo(
                "ArtemisBasePatch",
                Concat.startBuilder("applied path=", root.getAbsolutePath(), " ", width, " ")
                        .append(height)
                        .append(" ")
                        .append(result.toString())
                        .toString()
        );

        return new ExtractResult(
                true,
                false,
                result.toString(),
                (String) target.get("WIDTH"),
                (String) target.get("HEIGHT"),
                fromPfs,
                renamed
        );
    }

    /**
     * Returns early when the path is not a directory. Without force, a system.ini whose BOOT entry
     * is non-blank counts as already processed, and only the rename pass runs. Everything else
     * goes through applyBasePatch. Any Throwable from it is logged, a fixed default configuration
     * is handed to writeSystemIniConfig, and a successful result tagged "fallback_defaults:" plus
     * the error message is returned.
     */
    public static final ExtractResult patchDirectory(String rootPath, boolean force) {
        File root = new File(rootPath);
        if (!root.isDirectory()) {
            return new ExtractResult(false, true, "not_a_directory", 0, 120);
        }

        if (!force && new File(rootPath, "system.ini").isFile()) {
            Map config = GameLauncher.readSystemIniConfig(rootPath);
            CharSequence bootEntry = (CharSequence) config.get("BOOT");
            // A missing or blank BOOT value means the earlier patch never completed, so the full
            // patch runs.
            if (bootEntry != null && !CharSearch.isBlank(bootEntry)) {
                int renamed = renameListWindowsFiles(root);
                if (renamed > 0) {
                    EngineFileLog.writeInfo(
                            "ArtemisBasePatch",
                            "renamed list_windows→list_android count=" + renamed + " path=" + rootPath
                    );
                    return new ExtractResult(true, false, "renamed_list_only", renamed, 56);
                }

                return new ExtractResult(false, true, "already_patched", 0, 120);
            }
        }

        try {
            return applyBasePatch(root, force);
        } catch (Throwable error) {
            EngineFileLog.errorWithTrace("ArtemisBasePatch", "base patch failed path=".concat(rootPath), error);

            String rootPathText = root.getAbsolutePath();
            rootPathText.getClass();
            // This fallback map has no ordering guarantee like the LinkedHashMap in
            // applyBasePatch. It always includes CHARSET = UTF-8 and 1280x720, whatever the game's
            // own ini said.
            GameLauncher.writeSystemIniConfig(
                    rootPathText,
                    MapsKt.mapOf(new Pair[]{
                            new Pair("WIDTH", "1280"),
                            new Pair("HEIGHT", "720"),
                            new Pair("SIDECUT", "0"),
                            new Pair("BOOT", "system/first.iet"),
                            new Pair("FONT_CACHE_SIZE", "8388608"),
                            new Pair("CHARSET", "UTF-8"),
                            new Pair("_BELNEVIO_BASE_PATCH", "1")
                    })
            );

            return new ExtractResult(
                    true,
                    false,
                    TextJoin.join("fallback_defaults:", error.getMessage()),
                    0,
                    120
            );
        }
    }

    /**
     * Runs SQLite's changes() function, which reports the rows modified by the most recent INSERT,
     * UPDATE or DELETE on that connection. The statement is stepped once, and column 0 is read as
     * a long and narrowed to int. closeFinally closes the statement on both paths; on failure the
     * original error is rethrown, with any close failure added as suppressed.
     */
    public static final int getChangesCount(Database database) {
        database.getClass();
        SqlStatement cursor = database.prepare("SELECT changes()");

        long changes;
        try {
            cursor.step();
            changes = cursor.getLong(0);
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                AutoCloseableKt.closeFinally(cursor, error);
            }
        }

        AutoCloseableKt.closeFinally(cursor, null);
        return (int) changes;
    }

    /**
     * Steps the prepared statement exactly once and discards any result. For a query that yields
     * rows, only the first step runs. Closing follows the same closeFinally pattern as
     * getChangesCount.
     */
    public static final void executeStatement(Database database, String sql) {
        database.getClass();
        SqlStatement cursor = database.prepare(sql);

        try {
            cursor.step();
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                AutoCloseableKt.closeFinally(cursor, error);
            }
        }

        AutoCloseableKt.closeFinally(cursor, null);
    }

    /**
     * Opens the archive read-only. It expects a 3-byte ASCII magic starting with "pf" whose third
     * character is the format version. A little-endian int header size and that many header bytes
     * follow. The header is parsed into entries, the first entry matching the requested path is
     * read from its absolute offset, and the data is unmasked unless the version is 2 or 6.
     * Returns null when any check fails.
     */
    public static byte[] readPfsEntry(File pfsFile, String windowsPath, String innerPath) throws IOException, NoSuchAlgorithmException {
        try (RandomAccessFile raf = new RandomAccessFile(pfsFile, "r")) {
            // Files shorter than 11 bytes are rejected before reading the 3-byte magic and the
            // 4-byte size.
            if (raf.length() < 11L) {
                return null;
            }

            byte[] magicBytes = new byte[3];
            raf.readFully(magicBytes);
            String magic = new String(magicBytes, Charsets.US_ASCII);
            if (!StringsKt.startsWith(magic, "pf", false)) {
                return null;
            }

            Character versionChar = 2 < magic.length() ? magic.charAt(2) : null;
            if (versionChar == null) {
                return null;
            }

            char version = versionChar.charValue();
            byte[] sizeBytes = new byte[4];
            raf.readFully(sizeBytes);
            int headerSize = ByteBuffer.wrap(sizeBytes)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt();

            // Header sizes must be from 1 to 67108864 bytes. This bounds the allocation of
            // headerData.
            if (headerSize <= 0 || headerSize > 67108864) {
                return null;
            }

            byte[] headerData = new byte[headerSize];
            raf.readFully(headerData);

            // Versions 2 and 6 are stored plain; the others are XOR-masked with the SHA-1 of the header.
            byte[] keyMask;
            if (version == '6' || version == '2') {
                keyMask = new byte[20];
            } else if (version == '8') {
                keyMask = MessageDigest.getInstance("SHA-1").digest(headerData);
                keyMask.getClass();
            } else {
                keyMask = MessageDigest.getInstance("SHA-1").digest(headerData);
                keyMask.getClass();
            }

            // The entry table is parsed from the raw header bytes. The mask applies only to file
            // data read below.
            ArrayList<PfsEntry> entries = parseTableEntries(headerData);
            if (entries == null) {
                return null;
            }

            PfsEntry matched = null;
            for (PfsEntry entry : entries) {
                String name = entry.name.replace('/', '\\');
                name.getClass();
                Locale locale = Locale.ROOT;
                locale.getClass();
                String normalized = name.toLowerCase(locale);
                normalized.getClass();

                // innerPath takes precedence. It matches an exact name, a name ending in \ plus
                // the path, or any name ending with the path. With only windowsPath, the
                // lowercased path must equal the name or follow a \ or /. For example,
                // "system.ini" matches entry "Data/System.ini", normalized to "data\system.ini".
                // With both null, nothing matches and the result is null.
                if (innerPath != null) {
                    if (!normalized.equals(innerPath)
                            && !StringsKt.endsWith(normalized, "\\" + innerPath, false)
                            && !StringsKt.endsWith(normalized, innerPath, false)) {
                        continue;
                    }
                } else if (windowsPath != null) {
                    String wanted = windowsPath.toLowerCase(locale);
                    wanted.getClass();
                    if (!normalized.equals(wanted)
                            && !StringsKt.endsWith(normalized, "\\" + wanted, false)
                            && !StringsKt.endsWith(normalized, "/" + wanted, false)) {
                        continue;
                    }
                } else {
                    continue;
                }

                // The first match in table order wins. Later duplicates are ignored.
                matched = entry;
                break;
            }

            if (matched == null) {
                return null;
            }

            int targetSize = matched.size;
            long targetOffset = matched.offset;
            // A non-positive size or negative offset ends the lookup with null. An offset or size
            // past the end of the file makes readFully throw EOFException, which readFileFromPfs
            // logs before it tries the next archive.
            if (targetSize <= 0 || targetOffset < 0L) {
                return null;
            }

            raf.seek(targetOffset);
            byte[] data = new byte[targetSize];
            raf.readFully(data);

            // The condition reduces to version 6 or 2, the versions stored without masking.
            if (version != '8' && (version == '6' || version == '2')) {
                return data;
            }

            // Each byte is XORed with the 20-byte SHA-1 mask, cycling by position within the
            // entry. For example, byte 21 uses mask byte 1. The mask restarts at the entry's first
            // byte, not at its file offset.
            for (int i = 0; i < targetSize; i++) {
                data[i] = (byte) (data[i] ^ keyMask[i % keyMask.length]);
            }

            return data;
        }
    }

    /**
     * Looks only at regular files directly under root. It checks root.pfs (any case) first, then
     * files starting with "root.pfs." or ending in ".pfs", sorted with FileNameComparator(1). Each
     * archive is tried in turn and the first non-null data is returned. An exception from one
     * archive is logged as a warning and the next is tried. Returns null when none yields data or
     * root cannot be listed.
     */
    public static byte[] readFileFromPfs(File root, String windowsPath, String innerPath) {
        File[] children = root.listFiles();
        List<File> pfsFiles;
        if (children == null) {
            pfsFiles = CollectionsKt.emptyList();
        } else {
            ArrayList<File> rootPfsFiles = new ArrayList<>();
            ArrayList<File> otherPfsFiles = new ArrayList<>();

            for (File child : children) {
                if (!child.isFile()) {
                    continue;
                }

                String name = child.getName();
                name.getClass();
                Locale locale = Locale.ROOT;
                locale.getClass();
                String normalized = name.toLowerCase(locale);
                normalized.getClass();

                if (normalized.equals("root.pfs")) {
                    // Files named root.pfs are inserted at the front, so they are searched before
                    // the sorted others. For example, root.pfs, root.pfs.000 and patch.pfs are
                    // tried with root.pfs first.
                    rootPfsFiles.add(0, child);
                } else if (StringsKt.startsWith(normalized, "root.pfs.", false)
                        || StringsKt.endsWith(normalized, ".pfs", false)) {
                    otherPfsFiles.add(child);
                }
            }

            if (otherPfsFiles.size() > 1) {
                FileNameComparator comparator = new FileNameComparator(1);
                if (otherPfsFiles.size() > 1) {
                    Collections.sort(otherPfsFiles, comparator);
                }
            }

            pfsFiles = CollectionsKt.plus(rootPfsFiles, otherPfsFiles);
        }

        for (File pfsFile : pfsFiles) {
            try {
                byte[] data = readPfsEntry(pfsFile, windowsPath, innerPath);
                if (data != null) {
                    return data;
                }
            } catch (Throwable error) {
                EngineFileLog.warn(
                        "ArtemisBasePatch",
                        "read " + pfsFile.getName() + " failed: " + error.getMessage()
                );
            }
        }

        return null;
    }

    /**
     * The layout is a little-endian int count, then per entry an int name length, the name bytes,
     * an ignored int, an unsigned 32-bit offset and an int size. Returns null only for fewer than
     * 4 bytes or a count outside 1 to 500000. Otherwise parsing stops at the first short or
     * invalid entry and returns the entries read so far.
     */
    public static ArrayList<PfsEntry> parseTableEntries(byte[] data) {
        if (data.length < 4) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int count = buffer.getInt();
        if (count <= 0 || count > 500000) {
            return null;
        }

        // Capacity is capped at 4096, so a large declared count does not preallocate a large list.
        // The list still grows if more entries follow.
        ArrayList<PfsEntry> entries = new ArrayList<>(Math.min(count, 4096));
        for (int index = 0; index < count; index++) {
            if (buffer.remaining() < 4) {
                break;
            }

            int nameLength = buffer.getInt();
            // Name lengths outside 1 to 2048 end parsing. The following check requires the name
            // plus three 4-byte ints, so a 10-byte name needs 22 bytes remaining.
            if (nameLength <= 0 || nameLength > 2048) {
                break;
            }
            if (buffer.remaining() < nameLength + 12) {
                break;
            }

            byte[] nameBytes = new byte[nameLength];
            buffer.get(nameBytes);
            buffer.getInt();

            // Masking with 0xFFFFFFFFL reads the offset as unsigned. For example, bytes FF FF FF
            // FF give 4294967295 rather than -1.
            long offset = buffer.getInt() & 0xFFFFFFFFL;
            int size = buffer.getInt();

            String name;
            try {
                name = new String(nameBytes, Charsets.UTF_8);
            } catch (Exception error) {
                name = new String(nameBytes, Charsets.ISO_8859_1);
            }

            entries.add(new PfsEntry(size, name, offset));
        }

        return entries;
    }

    /**
     * Reads the attribute from the fixed style android.R.style.Animation_Activity, not from the
     * context's theme. Returns -1 when the attribute has no resource there. The TypedArray is
     * recycled before returning.
     */
    public static int getResourceIdFromAttr(Context context, int attr) {
        TypedArray typedArray = context.obtainStyledAttributes(
                android.R.style.Animation_Activity,
                new int[]{attr}
        );

        int resourceId = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        return resourceId;
    }

    /**
     * Uses the first track whose MIME type starts with "image/". Width and height are swapped for
     * 90 or 270 degree rotation, so a 4000x3000 image with rotation 90 reports 3000x4000. If there
     * is no image track or an exception occurs, dims stays unchanged; exceptions are logged.
     */
    public static void readHeifDimensions(ImageDims dims, MediaExtractor extractor) {
        try {
            int trackCount = extractor.getTrackCount();

            for (int track = 0; track < trackCount; track++) {
                MediaFormat format = extractor.getTrackFormat(track);
                String mimeType = format.getString("mime");
                if (mimeType == null || !mimeType.startsWith("image/")) {
                    continue;
                }

                int rotation = format.containsKey("rotation-degrees")
                        ? format.getInteger("rotation-degrees")
                        : 0;
                int outputWidth = format.getInteger("width");
                int outputHeight = format.getInteger("height");

                if (rotation == 90 || rotation == 270) {
                    outputWidth = format.getInteger("height");
                    outputHeight = format.getInteger("width");
                }

                dims.outputWidth = outputWidth;
                dims.outputHeight = outputHeight;
                dims.rotation = rotation;
                return;
            }
        } catch (Exception error) {
            Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", error);
        }
    }

    /**
     * On API 29 and above this delegates to SystemTraceCalls. Below that, the first call reflects
     * Trace.TRACE_TAG_APP into traceTagApp and caches isTagEnabled. Later calls reuse both.
     * Reflection problems go to logReflectionError, which either rethrows the invoked method's
     * failure or logs and lets this return false.
     */
    public static boolean isTraceTagEnabled() {
        if (Build.VERSION.SDK_INT >= 29) {
            return SystemTraceCalls.isEnabled();
        }

        try {
            if (isTagEnabledMethod == null) {
                Field traceTagAppField = Trace.class.getField("TRACE_TAG_APP");
                traceTagApp = traceTagAppField.getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }

            Object result = isTagEnabledMethod.invoke(null, traceTagApp);
            return (Boolean) result;
        } catch (Exception exception) {
            logReflectionError(exception, "isTagEnabled");
            return false;
        }
    }

    /**
     * Delegates to the shared appcompat ResourceManagerInternal instance, which loads the drawable
     * for the given context.
     */
    public static Drawable getResourceDrawable(Context context, int drawableId) {
        androidx.appcompat.widget.ResourceManagerInternal manager = androidx.appcompat.widget.ResourceManagerInternal.get();
        return manager.getDrawable(context, drawableId);
    }

    /**
     * Maps 0 to RUN_AS_NON_EXPEDITED_WORK_REQUEST and 1 to DROP_WORK_REQUEST. Any other value goes
     * to illegalArgument, and null is returned only if that handler returns.
     */
    public static final OutOfQuotaPolicy toOutOfQuotaPolicy(int value) {
        if (value != 0) {
            if (value != 1) {
                IllegalStateHandler.illegalArgument(Concat.wrapInt(value, "Could not convert ", " to OutOfQuotaPolicy"));
                return null;
            }
            return OutOfQuotaPolicy.DROP_WORK_REQUEST;
        }

        return OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
    }

    /**
     * Math.getExponent returns 1024 for NaN and infinities. The test is therefore true for every
     * finite value, including zero and subnormals.
     */
    public static boolean isNormalDouble(double value) {
        return Math.getExponent(value) <= 1023;
    }

    /**
     * Equal references, including two nulls, compare as 0. A single null sorts before any value.
     * Otherwise the first value's compareTo decides.
     */
    public static int compareNullable(Comparable first, Comparable second) {
        if (first == second) {
            return 0;
        }

        if (first == null) {
            return -1;
        }

        if (second == null) {
            return 1;
        }

        return first.compareTo(second);
    }

    /**
     * The descriptor is only null-checked and the index is ignored. The base readDouble throws, so
     * a subclass must override it.
     */
    public double readDoubleField(SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return readDouble();
    }

    /**
     * Produces a C-style escaped string. Bells, backspace, tab, newline, vertical tab, form feed,
     * carriage return, both quotes and backslash get named escapes. Bytes 32 to 126 are copied as
     * characters. All others become a backslash and three octal digits. For example, byte -1
     * (0xFF) becomes \377 and byte 0 becomes \000.
     */
    public static String escapeByteString(com.google.crypto.tink.shaded.protobuf.i_2 value) {
        StringBuilder builder = new StringBuilder(value.size());

        for (int index = 0; index < value.size(); index++) {
            byte current = value.b(index);
            switch (current) {
                case 7 -> builder.append("\\a");
                case 8 -> builder.append("\\b");
                case 9 -> builder.append("\\t");
                case 10 -> builder.append("\\n");
                case 11 -> builder.append("\\v");
                case 12 -> builder.append("\\f");
                case 13 -> builder.append("\\r");
                case 34 -> builder.append("\\\"");
                case 39 -> builder.append("\\'");
                case 92 -> builder.append("\\\\");
                default -> {
                    if (current >= 32 && current <= 126) {
                        builder.append((char) current);
                    } else {
                        // Octal escape of the byte.
                        builder.append('\\');
                        // byte is signed, so the shift sees a sign-extended int. Masking with 3
                        // keeps just bits 6 and 7, so the first digit is always 0 to 3.
                        builder.append((char) ((current >>> 6 & 3) + 48));
                        builder.append((char) ((current >>> 3 & 7) + 48));
                        builder.append((char) ((current & 7) + 48));
                    }
                }
            }
        }

        return builder.toString();
    }

    public boolean readBoolean() {
        // failUntyped always throws, so throw null is never reached. It only ends the method for
        // the compiler.
        failUntyped();
        throw null;
    }

    public boolean readBooleanField(SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return readBoolean();
    }

    public char readChar() {
        failUntyped();
        throw null;
    }

    public double readDouble() {
        failUntyped();
        throw null;
    }

    public void onFlagChanged(boolean flag) {
    }

    public ArtemisCompat normalizeWith(SerialDescriptor descriptor) {
        descriptor.getClass();
        return this;
    }

    /**
     * Resolves the element descriptor at index through the reader and passes it to normalizeWith.
     * The base version returns this decoder unchanged.
     */
    public ArtemisCompat readInlineField(MessageReader reader, int index) {
        reader.getClass();
        return normalizeWith(reader.elementAt(index));
    }

    public float readFloat() {
        failUntyped();
        throw null;
    }

    public int readIntField(SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return readInt();
    }

    /**
     * The message names the Kotlin class of the runtime subclass, so the failing decoder type
     * shows in the error.
     */
    public void failUntyped() {
        throw new kotlinx.serialization.SerializationException(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(getClass()) + " can't retrieve untyped values");
    }

    public long readLongField(SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return readLong();
    }

    public abstract byte readByte();

    public abstract void applyFlag(boolean flag);

    public abstract long readLong();

    public abstract short readShort();

    /**
     * The base answers true. In readNullableField this means the null branch is never taken unless
     * a subclass overrides it.
     */
    public boolean readNotNullMark() {
        return true;
    }

    /**
     * Returns null only when the visitor's descriptor is not nullable and readNotNullMark reports
     * false. In every other case it deserializes through readSerializable. The index and previous
     * value are not used.
     */
    public Object readNullableField(SerialDescriptor descriptor, int index, ValueVisitor visitor, Object previous) {
        descriptor.getClass();
        visitor.getClass();
        if (!visitor.descriptor().isNullable() && !readNotNullMark()) {
            return null;
        }
        return readSerializable(visitor);
    }

    public Object readSerializableField(SerialDescriptor descriptor, int index, ValueVisitor visitor, Object previous) {
        descriptor.getClass();
        visitor.getClass();
        return readSerializable(visitor);
    }

    /**
     * Hands this decoder to the visitor, which pulls values back through the read methods.
     */
    public Object readSerializable(ValueVisitor visitor) {
        visitor.getClass();
        return visitor.deserialize(this);
    }

    public String readString() {
        failUntyped();
        throw null;
    }

    public String readStringField(SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return readString();
    }

    public abstract int readIntWithInfo(SerialDescriptor descriptor);

    public abstract int readInt();

    public void skipUnknownField(SerialDescriptor descriptor) {
        descriptor.getClass();
    }

    public ArtemisCompat withDefaultValue(SerialDescriptor descriptor) {
        descriptor.getClass();
        return this;
    }

    /**
     * Tries View.setTransitionAlpha first. On NoSuchMethodError the shared flag is cleared, so
     * this call and all later ones, in any instance, use setAlpha instead.
     */
    public void setTransitionAlpha(View view, float alpha) {
        if (transitionAlphaEnabled) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError error) {
                transitionAlphaEnabled = false;
            }
        }
        view.setAlpha(alpha);
    }

    /**
     * Follows the same fallback rule as setTransitionAlpha. Once the flag is cleared, only
     * getAlpha is used.
     */
    public float getTransitionAlpha(View view) {
        if (transitionAlphaEnabled) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError error) {
                transitionAlphaEnabled = false;
            }
        }
        return view.getAlpha();
    }

    /**
     * Requires the buffer's ByteBuffer to be array-backed, at position 0 and with array offset 0.
     * This lets decodeData treat the backing array's index 0 as the first data byte. If the check
     * fails, requireTrue raises through illegalArgumentDefault.
     */
    public DecodeResult decode(MetadataBuffer buffer) {
        ByteBuffer data = buffer.data;
        data.getClass();
        requireTrue(data.position() == 0 && data.hasArray() && data.arrayOffset() == 0);
        return decodeData(buffer, data);
    }

    public abstract DecodeResult decodeData(MetadataBuffer buffer, ByteBuffer data);

    /**
     * Each of these check helpers does nothing when the condition holds. Only on failure does it
     * build a message, using Strings.lenientFormat to substitute %s placeholders, and hand it to
     * IllegalStateHandler.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            IllegalStateHandler.illegalArgument(message);
        }
    }

    public static void requireTrue(boolean condition) {
        if (!condition) {
            IllegalStateHandler.illegalArgumentDefault();
        }
    }

    public static void checkStateInt(int value, String message, boolean condition) {
        if (!condition) {
            IllegalStateHandler.illegalArgument(Strings.lenientFormat(message, value));
        }
    }

    public static void checkStateWithMessage(String message, boolean condition) {
        if (!condition) {
            IllegalStateHandler.illegalState(message);
        }
    }

    public static void checkArgumentWithTwoIntegers(boolean condition, String message, long value1, long value2) {
        if (!condition) {
            IllegalStateHandler.illegalArgument(Strings.lenientFormat(message, value1, value2));
        }
    }

    public static void checkArgumentLong(boolean condition, String message, long value) {
        if (!condition) {
            IllegalStateHandler.illegalArgument(Strings.lenientFormat(message, value));
        }
    }

    public static void requireNotNullOrThrow(Object value, String message) {
        if (value == null) {
            IllegalStateHandler.nullPointer(message);
        }
    }

    /**
     * An InvocationTargetException is unwrapped. A RuntimeException cause is rethrown as is, and
     * any other cause goes to Guava's Throwables.propagate, which rethrows errors and wraps
     * checked causes. Lookup or access failures are only logged at verbose level, and the caller
     * carries on.
     */
    public static void logReflectionError(Exception e, String methodName) {
        if (e instanceof InvocationTargetException) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            com.google.common.base.Throwables.propagate(cause);
        } else {
            Log.v("Trace", "Unable to call " + methodName + " via reflection", e);
        }
    }

    /**
     * The name is cut to 127 characters on both paths. Below API 29 the reflected asyncTraceBegin
     * is cached on first use and called with traceTagApp, the cookie and the name. The same cookie
     * and name must reach asyncTraceEnd to close the section.
     */
    public static void asyncTraceBegin(int cookie, String name) {
        if (Build.VERSION.SDK_INT >= 29) {
            SystemTraceCalls.beginAsyncSection(cookie, truncateTraceName(name));
            return;
        }

        String tag = truncateTraceName(name);
        try {
            if (asyncTraceBeginMethod == null) {
                Class[] paramTypes = {Long.TYPE, String.class, Integer.TYPE};
                asyncTraceBeginMethod = Trace.class.getMethod("asyncTraceBegin", paramTypes);
            }
            asyncTraceBeginMethod.invoke(null, traceTagApp, tag, cookie);
        } catch (Exception e) {
            logReflectionError(e, "asyncTraceBegin");
        }
    }

    /**
     * Mirrors asyncTraceBegin, with its own cached reflected method.
     */
    public static void asyncTraceEnd(int cookie, String name) {
        if (Build.VERSION.SDK_INT >= 29) {
            SystemTraceCalls.endAsyncSection(cookie, truncateTraceName(name));
            return;
        }

        String tag = truncateTraceName(name);
        try {
            if (asyncTraceEndMethod == null) {
                Class[] paramTypes = {Long.TYPE, String.class, Integer.TYPE};
                asyncTraceEndMethod = Trace.class.getMethod("asyncTraceEnd", paramTypes);
            }
            asyncTraceEndMethod.invoke(null, traceTagApp, tag, cookie);
        } catch (Exception e) {
            logReflectionError(e, "asyncTraceEnd");
        }
    }

    /**
     * Rejects NaN and infinities. The low 52 bits are the stored fraction. For a normal value the
     * implicit leading bit 2^52 is added, so 1.0 gives 4503599627370496. Zero and subnormals
     * report exponent -1023 and get a left shift instead, so 0.0 gives 0.
     */
    public static long getDoubleMantissa(double value) {
        checkArgument("not a normal value", isNormalDouble(value));
        int exponent = Math.getExponent(value);
        long bits = Double.doubleToRawLongBits(value) & 0xfffffffffffffL;
        if (exponent == -1023) {
            return bits << 1;
        }
        return bits | 0x10000000000000L;
    }

    /**
     * Scales the overlay color's own alpha by alpha and rounds it. The result is composited over
     * the base color. For example, overlay alpha 200 with alpha 0.5 becomes 100 before
     * compositing.
     */
    public static int blendColorAlpha(int baseColor, float alpha, int overlayColor) {
        int baseAlpha = Color.alpha(overlayColor);
        int newAlpha = Math.round(baseAlpha * alpha);
        int blendedColor = ColorUtils.setAlphaComponent(overlayColor, newAlpha);
        return ColorUtils.compositeColors(blendedColor, baseColor);
    }

    /**
     * Resolves the attribute through the view's theme, following references. When the attribute is
     * unset, it throws IllegalArgumentException naming the view class and the attribute. A
     * resolved resource id is loaded with getColor; otherwise the inline data value is returned as
     * the color.
     */
    public static int getThemeColor(View view, int attrId) {
        Context context = view.getContext();
        Context viewContext = view.getContext();
        String className = view.getClass().getCanonicalName();

        TypedValue value = resolveThemeAttribute(viewContext, attrId);
        if (value == null) {
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    className, viewContext.getResources().getResourceName(attrId)));
        }

        int resourceId = value.resourceId;
        if (resourceId != 0) {
            return context.getColor(resourceId);
        }

        return value.data;
    }

    /**
     * Returns a fresh TypedValue with references resolved, or null when the theme does not define
     * the attribute.
     */
    public static TypedValue resolveThemeAttribute(Context context, int level) {
        TypedValue typedValue = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(level, typedValue, true);
        if (found) return typedValue;
        return null;
    }

    /**
     * From API 26 the framework tooltip is used. Below that, a pending handler anchored to this
     * view is cleared first. An empty or null message then hides an active tooltip on this view
     * and removes the long-click and hover listeners. A non-empty message constructs a new
     * TooltipHandler for the view, and the instance is not kept here.
     */
    public static void setSelection(View view, CharSequence message) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(message);
            return;
        }

        if (TooltipHandler.pendingHandler != null) {
            if (TooltipHandler.pendingHandler.anchor == view) {
                TooltipHandler.setPendingHandler(null);
            }
        }

        if (TextUtils.isEmpty(message)) {
            if (TooltipHandler.activeHandler != null) {
                if (TooltipHandler.activeHandler.anchor == view) {
                    TooltipHandler.activeHandler.hide();
                }
            }
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            view.setOnHoverListener(null);
        } else {
            new TooltipHandler(view, message);
        }
    }

    public static boolean getThemeBoolean(Context context, int attrId, boolean defaultValue) {
        TypedValue tv = resolveThemeAttribute(context, attrId);
        // Type 18 is TypedValue.TYPE_INT_BOOLEAN. Any non-zero data reads as true. A missing
        // attribute or any other type returns defaultValue.
        if (tv != null && tv.type == 18) {
            return (tv.data != 0);
        }
        return defaultValue;
    }

    /**
     * Synchronized, so concurrent callers wait for each other while the service is looked up.
     */
    public static synchronized android.media.AudioManager getAudioManager(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            audioManager = null;
        }

        android.media.AudioManager cached = audioManager;
        if (cached != null) {
            return cached;
        }

        // Off the main thread the lookup runs on the background executor while this thread waits.
        Looper looper = Looper.myLooper();
        if (looper != null && looper != Looper.getMainLooper()) {
            android.os.ConditionVariable latch = new android.os.ConditionVariable();
            java.util.concurrent.Executors.newSingleThreadExecutor().execute(() -> { audioManager = (android.media.AudioManager) appContext.getSystemService("audio"); latch.open(); });
            latch.block();
            android.media.AudioManager fetched = audioManager;
            fetched.getClass();
            return fetched;
        }

        // Threads with no Looper and the main thread take this direct path. The result is stored
        // in the shared field.
        android.media.AudioManager result = (android.media.AudioManager) appContext.getSystemService("audio");
        audioManager = result;
        result.getClass();
        return result;
    }

    /**
     * Valid indexes run from 0 up to, but not including, size. For example, index 5 with size 3
     * throws "index (5) must be less than size (3)". A negative index gets the "must not be
     * negative" message. A non-negative index with a negative size goes to illegalArgument
     * instead.
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }

        String message;
        if (index >= 0) {
            if (size < 0) {
                IllegalStateHandler.illegalArgument(TextJoin.withInt(size, "negative size: "));
                return;
            }
            message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = Strings.lenientFormat("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static void checkSupported(boolean condition) {
        if (!condition) {
            p0.j();
        }
    }

    /**
     * Caps names at 127 characters. For example, a 200-character name keeps its first 127.
     */
    public static String truncateTraceName(String name) {
        if (name.length() <= 127) {
            return name;
        }
        return name.substring(0, 127);
    }

    /**
     * Returns the enum ordinal for each of the six states. This is the same number intToState maps
     * back from, so the two round-trip for 0 to 5.
     */
    public static final int stateToInt(WorkInfo.State state) {
        state.getClass();
        switch (state.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                Throws.unexpectedCase();
                return 0;
        }
    }

    /**
     * Always throws android.database.SQLException. For example, code 5 and text "busy" give "Error
     * code: 5, message: busy".
     */
    public static final void throwSQLException(int code, String text) {
        String message = "Error code: " + code + ", message: ".concat(text);
        throw new SQLException(message);
    }

    /**
     * Below API 28, or for empty input, this returns an IntTable built with null. Otherwise the
     * bytes must be a Java serialization stream holding two int-count-prefixed int arrays. They
     * are passed to IntTables.of in reverse order: second, then first. A truncated stream throws
     * EOFException. A negative count makes the array allocation throw NegativeArraySizeException.
     */
    public static final IntTable readIntTable(byte[] bytes) throws IOException {
        bytes.getClass();
        if (Build.VERSION.SDK_INT >= 28 && bytes.length != 0) {
            try (ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                 ObjectInputStream input = new ObjectInputStream(stream)) {
                int firstCount = input.readInt();
                int[] firstValues = new int[firstCount];
                for (int index = 0; index < firstCount; index++) {
                    firstValues[index] = input.readInt();
                }
                int secondCount = input.readInt();
                int[] secondValues = new int[secondCount];
                for (int index = 0; index < secondCount; index++) {
                    secondValues[index] = input.readInt();
                }
                return IntTables.of(secondValues, firstValues);
            }
        }
        return new IntTable(null);
    }

    /**
     * The stream holds an int count, then per entry a UTF string parsed as a Uri and a boolean
     * flag. The LinkedHashSet keeps first-seen order. Because the catch wraps the
     * ObjectInputStream creation too, an unreadable stream header yields an empty set rather than
     * an exception.
     */
    public static final LinkedHashSet readUriEntries(byte[] bytes) throws IOException {
        bytes.getClass();
        LinkedHashSet entries = new LinkedHashSet<>();
        if (bytes.length == 0) {
            return entries;
        }

        try (ByteArrayInputStream stream = new ByteArrayInputStream(bytes)) {
            try (ObjectInputStream input = new ObjectInputStream(stream)) {
                int count = input.readInt();
                for (int index = 0; index < count; index++) {
                    Uri uri = Uri.parse(input.readUTF());
                    boolean flag = input.readBoolean();
                    entries.add(new UriEntry(flag, Objects.requireNonNull(uri)));
                }
            } catch (IOException error) {
                // A damaged stream keeps the entries read so far.
                error.printStackTrace();
            }
        }
        return entries;
    }

    public static void checkArgumentInts(int first, int second, boolean condition, String template) {
        if (condition) {
            return;
        }
        IllegalStateHandler.illegalArgument(Strings.lenientFormat(template, first, second));
    }

    /**
     * Looks in a cache keyed by the Resources and Theme pair, under ColorCache.LOCK. An entry is
     * reused only if its configuration equals the current one and its theme hash matches, with 0
     * for a null theme. A mismatched entry is removed. On a miss the value is resolved into a
     * per-thread TypedValue. Successful XML inflations are cached. Plain color values, and
     * inflations that fail, are handed to the framework's getColorStateList and are not cached
     * here.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ThemeKey key = new ThemeKey(resources, theme);

        ColorStateList cached = null;
        synchronized (ColorCache.LOCK) {
            SparseArray entries = (SparseArray) ColorCache.CACHE.get(key);
            if (entries != null && entries.size() > 0) {
                CachedColor entry = (CachedColor) entries.get(resId);
                if (entry != null) {
                    if (entry.configuration.equals(resources.getConfiguration())
                            && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                        cached = entry.value;
                    } else {
                        entries.remove(resId);
                    }
                }
            }
        }
        if (cached != null) {
            return cached;
        }

        ThreadLocal typedValues = ColorCache.TYPED_VALUE;
        TypedValue value = (TypedValue) typedValues.get();
        if (value == null) {
            value = new TypedValue();
            typedValues.set(value);
        }
        // The TypedValue is reused per thread, so it must not be kept beyond this call.
        resources.getValue(resId, value, true);

        ColorStateList list = null;
        int type = value.type;
        // Plain color values are left to the framework; anything else is inflated from XML.
        if (type < 28 || type > 31) {
            XmlResourceParser xml = resources.getXml(resId);
            try {
                list = androidx.core.content.res.ColorStateListInflaterCompat.createFromXml(resources, xml, theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            }
        }

        if (list != null) {
            synchronized (ColorCache.LOCK) {
                WeakHashMap cache = ColorCache.CACHE;
                SparseArray entries = (SparseArray) cache.get(key);
                if (entries == null) {
                    entries = new SparseArray<>();
                    cache.put(key, entries);
                }
                // SparseArray.append is fastest for increasing keys and otherwise behaves like
                // put. Entries from the removed branch above are replaced here.
                entries.append(resId, new CachedColor(list, key.resources.getConfiguration(), theme));
            }
        } else {
            list = resources.getColorStateList(resId, theme);
        }
        return list;
    }

    public static void checkArgumentObject(boolean condition, String template, Object value) {
        if (condition) {
            return;
        }
        IllegalStateHandler.illegalArgument(Strings.lenientFormat(template, value));
    }

    public static void checkArgumentObjects(boolean condition, String template, Object first, Comparable second) {
        if (condition) {
            return;
        }
        IllegalStateHandler.illegalArgument(Strings.lenientFormat(template, first, second));
    }

    public static void requireNonNullElement(Element element) {
        element.getClass();
    }

    /**
     * Builds the message for a failing position check. For example, index -1 gives "index (-1)
     * must not be negative", and index 7 with size 5 gives "index (7) must not be greater than
     * size (5)". A non-negative index with a negative size goes to illegalArgument, and null is
     * returned only if that returns.
     */
    public static String badPositionIndex(int index, int size, String description) {
        if (index < 0) {
            return Strings.lenientFormat("%s (%s) must not be negative", description, index);
        }
        if (size >= 0) {
            return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", description, index, size);
        }
        IllegalStateHandler.illegalArgument(TextJoin.withInt(size, "negative size: "));
        return null;
    }

    /**
     * Unlike checkElementIndex, index may equal size. For example, index 3 is accepted for size 3.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index >= 0 && index <= size) {
            return;
        }
        Throws.indexOutOfBounds(badPositionIndex(index, size, "index"));
    }

    /**
     * Valid when 0 <= start <= end <= size. The message reports the first failing rule, checking
     * start first, then end, then ordering. For example, start 4, end 2 and size 5 give "end index
     * (2) must not be less than start index (4)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size
                    ? end >= 0 && end <= size
                    ? Strings.lenientFormat("end index (%s) must not be less than start index (%s)", Integer.valueOf(end),
                    Integer.valueOf(start)) : badPositionIndex(end, size, "end index") : badPositionIndex(start, size, "start index"));
        }
    }

    /**
     * Maps 0 to EXPONENTIAL and 1 to LINEAR. Other values go to illegalArgument.
     */
    public static final BackoffPolicy intToBackoffPolicy(int value) {
        if (value != 0) {
            if (value == 1) {
                return BackoffPolicy.LINEAR;
            }
            IllegalStateHandler.illegalArgument(Concat.wrapInt(value, "Could not convert ", " to BackoffPolicy"));
            return null;
        }
        return BackoffPolicy.EXPONENTIAL;
    }

    /**
     * Maps 0 to 4 directly. Value 5 maps to TEMPORARILY_UNMETERED only on API 30 and above; on
     * older devices it falls through to illegalArgument like any unknown value.
     */
    public static final NetworkType intToNetworkType(int value) {
        switch (value) {
            case 0:
                return NetworkType.NOT_REQUIRED;
            case 1:
                return NetworkType.CONNECTED;
            case 2:
                return NetworkType.UNMETERED;
            case 3:
                return NetworkType.NOT_ROAMING;
            case 4:
                return NetworkType.METERED;
            default:
                if (Build.VERSION.SDK_INT >= 30 && value == 5) {
                    return NetworkType.TEMPORARILY_UNMETERED;
                }
                IllegalStateHandler.illegalArgument(Concat.wrapInt(value, "Could not convert ", " to NetworkType"));
                return null;
        }
    }

    /**
     * Maps 0 to 5 onto WorkInfo.State, the inverse of stateToInt. Other values go to
     * illegalArgument.
     */
    public static final WorkInfo.State intToState(int value) {
        switch (value) {
            case 0:
                return WorkInfo.State.ENQUEUED;
            case 1:
                return WorkInfo.State.RUNNING;
            case 2:
                return WorkInfo.State.SUCCEEDED;
            case 3:
                return WorkInfo.State.FAILED;
            case 4:
                return WorkInfo.State.BLOCKED;
            case 5:
                return WorkInfo.State.CANCELLED;
            default:
                IllegalStateHandler.illegalArgument(Concat.wrapInt(value, "Could not convert ", " to State"));
                return null;
        }
    }

    public static java.util.concurrent.CompletableFuture launchFuture(kotlin.coroutines.CoroutineContext context, kotlin.jvm.functions.Function2 block) {
        context.getClass();
        // Builds a scope from the given context and starts block immediately with no extra
        // context. The returned CompletableFuture completes with the block's result or exception.
        return kotlinx.coroutines.future.FutureKt.future(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(context), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, block);
    }

    public static byte checkedUnsignedByte(long value) {
        // value >> 8 is zero only for 0 to 255, because the arithmetic shift keeps negatives
        // negative. For example, 255 passes and is stored as byte -1, while 256 and -1 fail.
        checkArgumentLong(value >> 8 == 0L, "out of range: %s", value);
        return (byte) (int) value;
    }

    public static kotlin.Lazy lazyOf(kotlin.LazyThreadSafetyMode mode, ValueSupplier initializer) {
        // Adapts the supplier's get into the Kotlin lazy initializer. Thread safety follows the
        // given mode.
        return kotlin.LazyKt.lazy(mode, initializer::get);
    }

    /**
     * Works like Arrays.copyOf: the copy is truncated or padded with 0f to newLength. For example,
     * [1, 2, 3] with length 5 gives [1, 2, 3, 0, 0]. A negative newLength goes to
     * illegalArgumentDefault.
     */
    public static float[] copyOf(float[] values, int newLength) {
        if (newLength >= 0) {
            int length = values.length;
            if (length < 0) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int count = Math.min(newLength, length);
            float[] copy = new float[newLength];
            System.arraycopy(values, 0, copy, 0, count);
            return copy;
        }
        IllegalStateHandler.illegalArgumentDefault();
        return null;
    }

    public static final void checkToIndex(int toIndex, int size) {
        // toIndex may equal size. Only a larger value raises IndexOutOfBounds with both numbers in
        // the message.
        if (toIndex <= size) {
            return;
        }
        Throws.indexOutOfBounds(Concat.joinInts("toIndex (", toIndex, ") is greater than size (", size, ")."));
    }

    // Splits path data at command letters and parses the numbers that follow each letter.
    public static PathCommand[] parsePathData(String pathData) {
        // Each outer pass advances end to the next command letter. A command letter is any ASCII
        // letter except e and E, which mark exponents. The text from start up to that letter
        // becomes one command, and start moves to the letter for the next pass.
        ArrayList list = new ArrayList<>();
        int start = 0;
        int end;
        for (end = 1; end < pathData.length(); end++) {
            for (; end < pathData.length(); end++) {
                char letter = pathData.charAt(end);
                // (x - Z) * (x - A) <= 0 holds exactly when x lies between A and Z inclusive. The
                // same test is applied for lowercase.
                if (((letter - 'Z') * (letter - 'A') <= 0 || (letter - 'z') * (letter - 'a') <= 0) && letter != 'e'
                        && letter != 'E') {
                    break;
                }
            }
            String segment = pathData.substring(start, end).trim();
            if (!segment.isEmpty()) {
                float[] values;
                // Commands starting with z or Z take no numbers and get an empty array.
                if (segment.charAt(0) != 'z' && segment.charAt(0) != 'Z') {
                    try {
                        // Sized to the segment length, which bounds the count because each number
                        // needs at least one character. copyOf trims the array to the parsed count
                        // afterwards.
                        float[] buffer = new float[segment.length()];
                        int length = segment.length();
                        int count = 0;
                        // Scanning starts at 1, skipping the command letter.
                        int position = 1;
                        while (position < length) {
                            boolean afterExponent = false;
                            boolean seenDot = false;
                            boolean numberEnded = false;
                            boolean keepSeparator = false;
                            int cursor;
                            for (cursor = position; cursor < segment.length(); cursor++) {
                                char current = segment.charAt(cursor);
                                if (current != ' ') {
                                    if (current != 'E' && current != 'e') {
                                        switch (current) {
                                            case ',':
                                                afterExponent = false;
                                                numberEnded = true;
                                                break;
                                            case '-':
                                                // A minus sign that is not the first character and
                                                // does not follow an exponent marker starts a new
                                                // number. keepSeparator keeps the sign for that next
                                                // number. For example, in "M10-5.5.5", 10 ends at
                                                // the minus sign.
                                                if (cursor != position && !afterExponent) {
                                                    afterExponent = false;
                                                    numberEnded = true;
                                                    keepSeparator = true;
                                                    break;
                                                }
                                                afterExponent = false;
                                                break;
                                            case '.':
                                                if (!seenDot) {
                                                    afterExponent = false;
                                                    seenDot = true;
                                                    break;
                                                }
                                                // A second dot also starts a new number, so "-5.5.5"
                                                // splits into -5.5 and .5. The segment "M10-5.5.5"
                                                // therefore yields 10, -5.5 and 0.5.
                                                afterExponent = false;
                                                numberEnded = true;
                                                keepSeparator = true;
                                                break;
                                            default:
                                                afterExponent = false;
                                                break;
                                        }
                                    } else {
                                        afterExponent = true;
                                    }
                                } else {
                                    // Spaces and commas end the current number and are consumed.
                                    // Consecutive separators create no empty values, because only
                                    // non-empty ranges are parsed below.
                                    afterExponent = false;
                                    numberEnded = true;
                                }
                                if (numberEnded) {
                                    break;
                                }
                            }
                            if (position < cursor) {
                                buffer[count] = Float.parseFloat(segment.substring(position, cursor));
                                count++;
                            }
                            if (keepSeparator) {
                                position = cursor;
                            } else {
                                position = cursor + 1;
                            }
                        }
                        values = copyOf(buffer, count);
                    } catch (NumberFormatException e) {
                        // On a malformed number the text is passed along with the exception, and
                        // the whole parse then returns null.
                        p0.m(Concat.wrapText("error in parsing \"", segment, "\""), e);
                        return null;
                    }
                } else {
                    values = new float[0];
                }
                list.add(new PathCommand(segment.charAt(0), values));
            }
            start = end;
        }
        // The outer loop exits before processing a command letter in the last position, so it is
        // added here with no values. For example, "M0 0z" gives M [0, 0] from the loop and z from
        // this check.
        if (end - start == 1 && start < pathData.length()) {
            list.add(new PathCommand(pathData.charAt(start), new float[0]));
        }
        return (PathCommand[]) list.toArray(new PathCommand[0]);
    }

    // A field that is all ones continues into the next, wider field; -1 when the bits run out.
    public static int readEscapedValue(BitReader reader, int firstBits, int secondBits, int thirdBits) {
        // Widths above 31 are rejected so that 1 << bits stays a positive int. The checked
        // additions throw ArithmeticException if the largest possible sum would overflow. For
        // widths 2, 4 and 8, the reads 3, 15 and 10 give 3 + 15 + 10 = 28, while a first read of 2
        // returns 2 at once.
        requireTrue(Math.max(Math.max(firstBits, secondBits), thirdBits) <= 31);
        int firstMax = (1 << firstBits) - 1;
        int secondMax = (1 << secondBits) - 1;
        IntMath.checkedAdd(IntMath.checkedAdd(firstMax, secondMax), 1 << thirdBits);
        if (reader.bitsLeft() >= firstBits) {
            int value = reader.readBits(firstBits);
            if (value == firstMax) {
                if (reader.bitsLeft() < secondBits) {
                    return -1;
                }
                int second = reader.readBits(secondBits);
                value += second;
                if (second == secondMax) {
                    if (reader.bitsLeft() < thirdBits) {
                        return -1;
                    }
                    return reader.readBits(thirdBits) + value;
                }
            }
            return value;
        }
        return -1;
    }

    /**
     * Always consumes 3 + 8 bits and two flag bits. It then skips 5 more bits if the first flag is
     * set and 6 more if the second is, so 13 to 24 bits in all.
     */
    public static void skipChannelHeader(BitReader reader) {
        reader.skipBits(3);
        reader.skipBits(8);
        boolean firstFlag = reader.readBit();
        boolean secondFlag = reader.readBit();
        if (firstFlag) {
            reader.skipBits(5);
        }
        if (secondFlag) {
            reader.skipBits(6);
        }
    }

    /**
     * A 2-bit type selects the layout. Type 0 skips 6 bits. Other types read a speaker count with
     * readEscapedValue(5, 8, 16) + 1; a read past the end gives -1 and so a count of 0. Type 1
     * skips 7 bits per speaker, so a count of 4 skips 28 bits. Type 3 consumes nothing beyond the
     * count.
     */
    public static void skipSpeakerConfig(BitReader reader) {
        int type = reader.readBits(2);
        int angleBits = 6;
        if (type == 0) {
            reader.skipBits(6);
            return;
        }
        int elevationBits = 5;
        int count = readEscapedValue(reader, 5, 8, 16) + 1;
        if (type == 1) {
            reader.skipBits(count * 7);
            return;
        }
        if (type == 2) {
            // The fine flag picks step 1 with 7-bit elevation and 8-bit azimuth fields. Without it
            // the step is 5, with 5-bit and 6-bit fields.
            boolean fine = reader.readBit();
            int step;
            if (fine) {
                step = 1;
            } else {
                step = 5;
            }
            if (fine) {
                elevationBits = 7;
            }
            if (fine) {
                angleBits = 8;
            }
            for (int index = 0; index < count; index++) {
                int azimuth;
                // A set bit means 7 bits are skipped and the azimuth counts as 0. Otherwise
                // elevation and azimuth fields are read, and an extra bit follows when the scaled
                // value is non-zero, or not 0 or 180 for azimuth.
                if (reader.readBit()) {
                    reader.skipBits(7);
                    azimuth = 0;
                } else {
                    if (reader.readBits(2) == 3 && reader.readBits(elevationBits) * step != 0) {
                        reader.skipBit();
                    }
                    azimuth = reader.readBits(angleBits) * step;
                    if (azimuth != 0 && azimuth != 180) {
                        reader.skipBit();
                    }
                    reader.skipBit();
                }
                // For an azimuth other than 0 or 180, a set bit advances the index an extra step.
                // The following entry is then passed over without reading any bits for it.
                if (azimuth != 0 && azimuth != 180 && reader.readBit()) {
                    index++;
                }
            }
        }
    }
}
