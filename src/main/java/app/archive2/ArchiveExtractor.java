/*
 * Reads zip-family archives and raw LZ4 streams through Apache Commons Compress. Listing, layout
 * analysis, the encryption check and extraction each open the file again through openZip and close
 * it when done. openZip rejects every label except zip, apk, apks and xapk before touching the
 * file. Each loop polls cancel and aborts by throwing ExtractionCancelledException, and each
 * finished step reports one line to log. classifyEntries is static and reads only its argument, so
 * any listing can be passed to it.
 */
package app.archive2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.extraction.ExtractionCancelledException;
import app.extraction.ExtractionException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;

/**
 * The app's own archive engine beside 7-Zip, over commons-compress: zip-based archives (zip, apk,
 * xapk, apks), including finding encrypted entries, and LZ4 streams (frame and legacy format).
 * Encrypted zip entries can't be read here; the caller falls back to the 7z program for them.
 */
public final class ArchiveExtractor {
    /**
     * Both magic values are compared after the first four bytes have been read as a little-endian
     * int.
     */
    private static final int LZ4_FRAME_MAGIC = 0x184D2204;
    private static final int LZ4_LEGACY_MAGIC = 0x184C2102;
    /**
     * log receives one string per finished step or skipped entry; its return value is ignored.
     */
    public final Function1<Object, Object> log;

    public ArchiveExtractor(Function1<Object, Object> log) {
        this.log = log;
    }

    /** Whether a listing could be read, and whether its files need a folder of their own. */
    public static final class Layout {
        public final boolean readable;
        public final boolean needsContainer;

        public Layout(boolean readable, boolean needsContainer) {
            this.readable = readable;
            this.needsContainer = needsContainer;
        }
    }

    /**
     * format holds the label passed to extractArchive. fileCount counts written files only, never
     * directories.
     */
    public static final class ExtractResult {
        public final int fileCount;
        public final long elapsedMs;
        public final String format;

        public ExtractResult(int fileCount, long elapsedMs, String format) {
            this.fileCount = fileCount;
            this.elapsedMs = elapsedMs;
            this.format = format;
        }
    }

    public static final class Lz4Result {
        public final String outputPath;
        public final long elapsedMs;

        public Lz4Result(String outputPath, long elapsedMs) {
            this.outputPath = outputPath;
            this.elapsedMs = elapsedMs;
        }
    }

    /**
     * Entries all inside one top folder ("Game/a", "Game/b/") need no container: the folder is
     * one. Anything at the top level, or several top folders, does. An empty listing is not
     * readable. __MACOSX entries don't count.
     */
    public static Layout classifyEntries(List<String> entries) {
        // The set removes duplicates, so many entries under one folder count as one top folder.
        Set<String> tops = new HashSet<>();
        boolean fileAtTop = false;
        for (String entry : entries) {
            // Example: "\\Game\\a.txt " becomes "Game/a.txt". Backslashes become slashes,
            // surrounding spaces are trimmed, and leading slashes are stripped.
            String path = entry.replace('\\', '/').trim();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            // The match is case-insensitive on the nine characters "__MACOSX/". Entries that
            // normalize to "" are skipped as well.
            if (path.isEmpty() || path.regionMatches(true, 0, "__MACOSX/", 0, 9)) {
                continue;
            }
            int slash = path.indexOf('/');
            // A path with no slash counts as a top-level file, including a folder listed without a
            // trailing slash.
            if (slash < 0) {
                fileAtTop = true;
            } else {
                tops.add(path.substring(0, slash));
            }
        }
        // Example: a listing holding only "__MACOSX/x" has no top folder and no file, so it gives
        // readable false.
        if (!fileAtTop && tops.isEmpty()) {
            return new Layout(false, true);
        }
        // Examples: "Game/a" with "Game/b/" gives needsContainer false. "A/x" with "B/y", or
        // "readme.txt" with "Game/a", gives true.
        return new Layout(true, fileAtTop || tops.size() != 1);
    }

    public Layout analyzeArchive(File file, String password, String label, Function0<Boolean> cancel) throws IOException {
        // At most 50,000 paths are read, so a larger archive is classified by its first 50,000
        // entries only.
        Layout layout = classifyEntries(listEntryPaths(file, password, label, 50_000, cancel));
        log.invoke("analyze " + label + ": " + file.getName() + ", readable=" + layout.readable + ", needsContainer=" + layout.needsContainer);
        return layout;
    }

    /** Entry paths with '/' separators, no leading '/', folders ending in '/'; at most max. */
    public List<String> listEntryPaths(File file, String password, String label, int max, Function0<Boolean> cancel) throws IOException {
        List<String> paths = new ArrayList<>();
        try (ZipFile zip = openZip(file, label)) {
            // The limit counts kept paths only, so skipped empty names do not use up max. Cancel
            // is polled once per entry.
            for (Enumeration<ZipArchiveEntry> entries = zip.getEntries(); entries.hasMoreElements() && paths.size() < max; ) {
                checkCancel(cancel);
                ZipArchiveEntry entry = entries.nextElement();
                String path = entry.getName().replace('\\', '/');
                while (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (!path.isEmpty()) {
                    // Folders get a trailing slash so classifyEntries sees their names as top
                    // folders. Example: a folder entry "Game" becomes "Game/".
                    paths.add(entry.isDirectory() && !path.endsWith("/") ? path + "/" : path);
                }
            }
        }
        log.invoke("list " + label + ": " + file.getName() + ", entries=" + paths.size());
        return paths;
    }

    public boolean hasEncryptedEntries(File file, Function0<Boolean> cancel) throws IOException {
        // The fixed label "ZIP" always passes openZip's check.
        try (ZipFile zip = openZip(file, "ZIP")) {
            for (Enumeration<ZipArchiveEntry> entries = zip.getEntries(); entries.hasMoreElements(); ) {
                checkCancel(cancel);
                ZipArchiveEntry entry = entries.nextElement();
                // This returns at the first entry whose general-purpose flag marks encryption,
                // without reading the remaining entries.
                if (entry.getGeneralPurposeBit().usesEncryption()) {
                    log.invoke("encrypted entry: " + entry.getName() + " in " + file.getName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entries that would land outside outDir are skipped. Throws ExtractionException when a
     * non-empty archive gave no file; an encrypted entry fails the whole run.
     */
    public ExtractResult extractArchive(File file, File outDir, String password, String label,
            Function3<Integer, Integer, String, Unit> progress, Function0<Boolean> cancel) throws IOException {
        // elapsedMs is measured from here, so it includes opening and listing the archive.
        long start = System.nanoTime();
        int fileCount = 0;
        int index = 0;
        outDir.mkdirs();
        // The trailing separator makes the prefix test below match whole folder names.
        // "/data/out2/x" does not start with "/data/out/".
        String root = outDir.getCanonicalPath() + File.separator;
        try (ZipFile zip = openZip(file, label)) {
            // All entries are collected first, so the total count is known for every progress
            // call.
            List<ZipArchiveEntry> entries = new ArrayList<>();
            for (Enumeration<ZipArchiveEntry> e = zip.getEntries(); e.hasMoreElements(); ) {
                entries.add(e.nextElement());
            }
            for (ZipArchiveEntry entry : entries) {
                checkCancel(cancel);
                // index counts every entry, skipped ones included, so progress may jump by more
                // than one.
                index++;
                String name = entry.getName().replace('\\', '/');
                File out = new File(outDir, name);
                // Example with root "/data/out/": "../out2/x" resolves to "/data/out2/x/" and is
                // skipped, while "a/b" resolves to "/data/out/a/b/" and is kept.
                if (!(out.getCanonicalPath() + File.separator).startsWith(root)) {
                    log.invoke("skip entry outside output: " + name);
                    continue;
                }
                // Progress is reported before the entry is written, for folders too.
                progress.invoke(index, entries.size(), name);
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An entry that is encrypted, or uses a method this library cannot decode, aborts
                // the whole run with IOException. Nothing here removes files written before it.
                if (!zip.canReadEntryData(entry)) {
                    throw new IOException((entry.getGeneralPurposeBit().usesEncryption() ? "encrypted entry" : "compression method")
                            + " not supported: " + name);
                }
                // A parent folder is created for each file, since an archive may list files
                // without their folder entries.
                out.getParentFile().mkdirs();
                // Both streams are closed even when copy throws for a cancel, leaving a partly
                // written file.
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, cancel);
                }
                // Only a positive entry time is applied, so an entry with no known time keeps the
                // current file time.
                if (entry.getTime() > 0) {
                    out.setLastModified(entry.getTime());
                }
                fileCount++;
            }
            // This throws ExtractionException when an archive holding at least one file entry
            // wrote nothing, for example when its only entry is "../evil.txt".
            if (fileCount == 0 && !entries.isEmpty() && entries.stream().anyMatch(e -> !e.isDirectory())) {
                throw new ExtractionException(label + ": no file extracted from " + entries.size() + " entries");
            }
        }
        long elapsedMs = (System.nanoTime() - start) / 1_000_000L;
        log.invoke("extracted " + label + ": " + file.getName() + ", files=" + fileCount + ", elapsedMs=" + elapsedMs);
        return new ExtractResult(fileCount, elapsedMs, label);
    }

    /**
     * Decodes an LZ4 stream (frames, concatenated frames, or the legacy format) into outDir under
     * the file's name less its last extension: "data.tar.lz4" gives "data.tar". Progress is the
     * share of the input read, in percent.
     */
    public Lz4Result extractLz4Raw(File file, File outDir, Function3<Integer, Integer, String, Unit> progress,
            Function0<Boolean> cancel) throws IOException {
        long start = System.nanoTime();
        outDir.mkdirs();
        String name = file.getName();
        // Only the last extension is dropped: "data.tar.lz4" gives "data.tar". A name with no dot
        // gets ".out" added, so "blob" gives "blob.out".
        File out = new File(outDir, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name + ".out");
        // total is never 0, so the percentage division cannot fail.
        long total = Math.max(1L, file.length());
        // raw is kept apart from the wrapped stream so its channel position shows how many bytes
        // have been read from disk.
        try (FileInputStream raw = new FileInputStream(file);
                DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
                OutputStream os = new FileOutputStream(out)) {
            // mark and reset peek at the first four bytes. The frame decoder still sees its magic,
            // and the legacy branch skips it itself. A file shorter than four bytes fails here
            // with EOFException.
            in.mark(4);
            int magic = Integer.reverseBytes(in.readInt());
            in.reset();
            byte[] buffer = new byte[1 << 16];
            if (magic == LZ4_FRAME_MAGIC) {
                // true makes the decoder continue through concatenated frames instead of stopping
                // after the first.
                InputStream frames = new FramedLZ4CompressorInputStream(in, true);
                int lastPercent = -1;
                for (int n; (n = frames.read(buffer)) > 0; ) {
                    checkCancel(cancel);
                    os.write(buffer, 0, n);
                    // The position counts bytes buffered from disk, so the value can run ahead of
                    // the decoded output. Example: 3,000,000 of 12,000,000 bytes gives 25.
                    int percent = (int) (raw.getChannel().position() * 100 / total);
                    // Reporting only when the percentage changes limits this branch to at most 101
                    // progress calls.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress.invoke(Math.min(percent, 100), 100, out.getName());
                    }
                }
            } else if (magic == LZ4_LEGACY_MAGIC) {
                // Skips the legacy magic that the peek left unread.
                in.skipBytes(4);
                while (true) {
                    int size;
                    try {
                        // Each legacy block starts with its compressed size as a four-byte
                        // little-endian int. Hitting end of file at this point is the normal end
                        // of the stream.
                        size = Integer.reverseBytes(in.readInt());
                    } catch (EOFException end) {
                        break;
                    }
                    // A magic value in place of a size starts another concatenated legacy stream,
                    // so it is skipped.
                    if (size == LZ4_LEGACY_MAGIC) {
                        continue;
                    }
                    checkCancel(cancel);
                    // readFully fails with EOFException if the file ends inside a block, which
                    // leads to the cleanup below.
                    byte[] block = new byte[size];
                    in.readFully(block);
                    // Each block is decoded on its own, with no state carried over from the
                    // previous block.
                    try (InputStream decoded = new BlockLZ4CompressorInputStream(new ByteArrayInputStream(block))) {
                        for (int n; (n = decoded.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                    }
                    // Progress is reported once per block and capped at 100.
                    progress.invoke((int) Math.min(100, raw.getChannel().position() * 100 / total), 100, out.getName());
                }
            } else {
                // The output file was already created empty when its stream opened, so it is
                // removed on this path as well.
                throw new IOException("not an LZ4 stream: " + name);
            }
        } catch (IOException | RuntimeException e) {
            // try-with-resources closes every stream before this catch runs, so the partial or
            // empty output can be deleted before the exception is rethrown.
            out.delete();
            throw e;
        }
        long elapsedMs = (System.nanoTime() - start) / 1_000_000L;
        log.invoke("LZ4 decoded: " + name + " -> " + out.getName() + ", bytes=" + out.length() + ", elapsedMs=" + elapsedMs);
        return new Lz4Result(out.getAbsolutePath(), elapsedMs);
    }

    private ZipFile openZip(File file, String label) throws IOException {
        String lower = label.toLowerCase();
        // The comparison ignores case: "APK" is accepted and "7z" is refused before the file is
        // opened.
        if (!lower.equals("zip") && !lower.equals("apk") && !lower.equals("apks") && !lower.equals("xapk")) {
            throw new IOException(label + " not supported by this engine");
        }
        return ZipFile.builder().setFile(file).get();
    }

    private static void copy(InputStream in, OutputStream out, Function0<Boolean> cancel) throws IOException {
        byte[] buffer = new byte[1 << 16];
        // Copying works in 64 KiB chunks. Cancel is polled after each read and before its write,
        // so a cancelled file ends at the last whole chunk written.
        for (int n; (n = in.read(buffer)) > 0; ) {
            checkCancel(cancel);
            out.write(buffer, 0, n);
        }
    }

    private static void checkCancel(Function0<Boolean> cancel) {
        // The exception is unchecked, so any loop here can stop through this method without
        // declaring it.
        if (cancel.invoke()) {
            throw new ExtractionCancelledException();
        }
    }
}
