/*
 * Receives the 7-Zip-JBinding callbacks for one archive extraction and writes each entry to a file
 * under destDir. For each entry, getStream resets the per-entry state and closes any stream left
 * open. It then resolves the entry path through the extractor's sanitizeOutput and either creates
 * a folder or opens a buffered file, returning the shared entryStream. setOperationResult then
 * closes that stream, compares the bytes written with the declared size, and either updates the
 * counters or deletes the file. reportProgress and setCompleted push progress to the extractor's
 * progress function and share lastProgressTime for throttling. logSummary reports the accumulated
 * counters and the first recorded error.
 */
package app.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.documentfile.DocumentFileUtils;
import app.enginelog.EngineFileLog;

import kotlin.jvm.functions.Function3;

import net.sf.sevenzipjbinding.ExtractAskMode;
import net.sf.sevenzipjbinding.ExtractOperationResult;
import net.sf.sevenzipjbinding.IArchiveExtractCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZipException;

public final class ArchiveExtractCallback implements IArchiveExtractCallback, ICryptoGetTextPassword {
    public final IInArchive archive;
    /**
     * Output for the current file entry; null between entries, for folders and for skipped
     * entries.
     */
    public BufferedOutputStream currentStream;
    /**
     * Set only once an output file was opened or a folder created; setOperationResult reads its
     * length and deletes it on failure.
     */
    public File currentFile;
    public int currentIndex;
    /**
     * Size the archive declares for the current entry, or -1 when the property is missing or could
     * not be read.
     */
    public long declaredSize;
    /**
     * Empty until getStream accepts an entry for extraction; when it is empty, setOperationResult
     * looks the path up again by currentIndex.
     */
    public String currentPath;
    /**
     * Set when getStream sees the extractor's cancelled flag, just before it aborts the
     * extraction.
     */
    public boolean cancelled;
    public final File destDir;
    public int emptySuspects;
    /**
     * One stream instance, built around this callback, is handed out for every file entry.
     */
    public final EntryOutStream entryStream;
    /**
     * Keeps only the first error recordError sees; later errors are only logged.
     */
    public volatile Throwable firstError;
    public int extracted;
    /**
     * Shared by reportProgress (80 ms throttle) and setCompleted (100 ms throttle), so an update
     * from either one delays the other.
     */
    public long lastProgressTime;
    public final String password;
    public int sizeMismatches;
    public int skipped;
    public long totalSize;
    public final int totalItems;
    public final ArchiveExtractor extractor;
    /**
     * Set when an entry fails with WRONG_PASSWORD, or with a data or CRC error on an encrypted
     * entry.
     */
    public boolean wrongPassword;

    public ArchiveExtractCallback(ArchiveExtractor archiveExtractor, IInArchive archive, File destDir, String password, int totalItems) {
        this.extractor = archiveExtractor;
        this.archive = archive;
        this.destDir = destDir;
        this.password = password;
        this.totalItems = totalItems;
        // These three values mean that no entry has been started yet.
        this.currentIndex = -1;
        this.declaredSize = -1L;
        this.currentPath = "";
        this.entryStream = new EntryOutStream(this, 22);
    }

    public final void logSummary(String archivePath) {
        Throwable firstError = this.firstError;
        EngineFileLog.writeInfo("ArchiveExtractor", "7-Zip extract summary: archive=" + archivePath + ", extracted=" + this.extracted + ", totalItems=" + this.totalItems + ", skipped=" + this.skipped + ", emptySuspects=" + this.emptySuspects + ", sizeMismatches=" + this.sizeMismatches + ", firstError=" + (firstError != null ? firstError.getMessage() : null));
    }

    /**
     * Opens a 64 KiB buffered stream, creating parent directories first. If that fails, the path
     * is split on '/', each segment is passed through SegmentSanitizer, and one retry is made at
     * the file sanitizeOutput gives for the rebuilt path. Returns null when no stream could be
     * opened; the failure is recorded in that case. currentFile changes only when a stream is
     * opened.
     */
    public final BufferedOutputStream openOutput(File outFile, String logicalPath) {
        File parentFile = outFile.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile), 65536);
            this.currentFile = outFile;
            return bufferedOutputStream;
        } catch (Throwable th) {
            // Retry under a sanitized name when the entry name cannot be created as is.
            List<String> parts = x9.m_2.V(logicalPath, new char[]{'/'}, 6);
            String joined = b9.k_2.l0(parts, "/", null, null, new SegmentSanitizer(18), 30);
            BufferedOutputStream bufferedOutputStream2 = null;
            // A rebuilt path equal to the original gets no retry; both that case and a null result
            // from sanitizeOutput fall through to recording the original error.
            if (!joined.equals(logicalPath)) {
                File destDir = this.destDir;
                outFile = this.extractor.sanitizeOutput(destDir, joined);
            } else {
                outFile = null;
            }
            File file = outFile;
            if (file != null) {
                try {
                    File parentFile2 = file.getParentFile();
                    if (parentFile2 != null) {
                        parentFile2.mkdirs();
                    }
                    BufferedOutputStream bufferedOutputStream3 = new BufferedOutputStream(new FileOutputStream(file), 65536);
                    this.currentFile = file;
                    EngineFileLog.warn("ArchiveExtractor", "7-Zip entry renamed (illegal name): " + logicalPath + " -> " + joined);
                    bufferedOutputStream2 = bufferedOutputStream3;
                } catch (Throwable th2) {
                    recordError(th2);
                    EngineFileLog.warn("ArchiveExtractor", "7-Zip skip entry (fallback open failed): " + logicalPath + ", " + th2.getMessage());
                }
                // Returns null after a failed fallback open; in that case only the fallback's
                // error is recorded, not the first one.
                return bufferedOutputStream2;
            }
            recordError(th);
            EngineFileLog.warn("ArchiveExtractor", "7-Zip skip entry (open failed): " + logicalPath + ", " + th.getMessage());
            return null;
        }
    }

    /**
     * Every error is logged with the entry path current at that moment, whether or not it becomes
     * firstError.
     */
    public final void recordError(Throwable th) {
        if (this.firstError == null) {
            this.firstError = th;
        }
        EngineFileLog.errorWithTrace("ArchiveExtractor", "7-Zip callback error: entry=" + this.currentPath, th);
    }

    @Override
    public final String cryptoGetTextPassword() {
        String str = this.password;
        // A null password is answered with an empty string.
        return str == null ? "" : str;
    }

    public final void reportProgress(int entryIndex, String description) {
        try {
            long now = System.currentTimeMillis();
            int items = this.totalItems;
            // Throttle progress updates unless this is a final or every eighth entry.
            if (entryIndex < items && now - this.lastProgressTime < 80 && entryIndex % 8 != 0) {
                return;
            }
            this.lastProgressTime = now;
            // The index is clamped to at least 0 and the total to at least 1; any exception thrown
            // by the callback is caught and logged.
            this.extractor.progress.invoke(Integer.valueOf(entryIndex < 0 ? 0 : entryIndex), Integer.valueOf(items < 1 ? 1 : items), description);
        } catch (Throwable th) {
            EngineFileLog.warn("ArchiveExtractor", "7-Zip reportProgress suppressed: " + th.getMessage());
        }
    }

    @Override
    public final void setTotal(long total) {
        // A negative total is stored as 0, which sends setCompleted to its item-count branch.
        this.totalSize = total < 0 ? 0L : total;
    }

    @Override
    public final ISequentialOutStream getStream(int index, ExtractAskMode mode) throws SevenZipException {
        // Throwing here aborts the extraction; the cancelled field records why it stopped.
        if (this.extractor.cancelled) {
            this.cancelled = true;
            throw new SevenZipException("BELNEVIO_CANCELLED");
        }
        // Per-entry state is cleared first so that a skipped entry does not carry the previous
        // entry's file, size or path into setOperationResult.
        this.currentIndex = index;
        this.currentFile = null;
        this.declaredSize = -1L;
        this.currentPath = "";
        // A stream still open from an earlier entry is closed here, and any error from closing it
        // is ignored.
        BufferedOutputStream bufferedOutputStream = this.currentStream;
        if (bufferedOutputStream != null) {
            this.currentStream = null;
            try {
                bufferedOutputStream.close();
            } catch (Throwable th) {
            }
        }
        // Modes other than EXTRACT get no stream, so nothing is written for them.
        if (mode != ExtractAskMode.EXTRACT) {
            return null;
        }
        try {
            String stringProperty = this.archive.getStringProperty(index, PropID.PATH);
            // An entry with a null or blank path is skipped without being counted.
            if (stringProperty == null || x9.m_2.M(stringProperty)) {
                return null;
            }
            Object property = this.archive.getProperty(index, PropID.IS_FOLDER);
            // An IS_FOLDER value that is missing or not a Boolean is treated as a file.
            Boolean bool = (Boolean) (property instanceof Boolean ? property : null);
            boolean isFolder = bool != null ? bool.booleanValue() : false;
            String path = stringProperty.replace('\\', '/');
            // The index is reported 1-based, so the last entry reaches totalItems and always
            // passes the throttle.
            reportProgress(index + 1, path);
            File outFile = this.extractor.sanitizeOutput(this.destDir, path);
            // An entry whose path is rejected by sanitizeOutput is counted in skipped and written
            // nowhere.
            if (outFile == null) {
                EngineFileLog.warn("ArchiveExtractor", "7-Zip sanitize rejected: index=" + index + ", path=" + stringProperty);
                this.skipped++;
                return null;
            }
            Object sizeResult;
            // A failure while reading SIZE is wrapped in kotlin.Result.Failure and then treated
            // like a missing size, giving -1.
            try {
                Object property2 = this.archive.getProperty(index, PropID.SIZE);
                Number number = (Number) (property2 instanceof Number ? property2 : null);
                if (number != null) {
                    sizeResult = number.longValue();
                } else {
                    sizeResult = null;
                }
            } catch (Throwable th2) {
                sizeResult = new kotlin.Result.Failure(th2);
            }
            Long size = (Long) (sizeResult instanceof kotlin.Result.Failure ? null : sizeResult);
            long declared = size != null ? size.longValue() : -1L;
            // Path and size are stored only after the entry passes sanitizeOutput.
            this.currentPath = path;
            this.declaredSize = declared;
            // Folders are created here and get no stream; setOperationResult sees a directory
            // rather than a file, so it makes no size check for them.
            if (isFolder) {
                outFile.mkdirs();
                this.currentFile = outFile;
            } else {
                BufferedOutputStream stream = openOutput(outFile, path);
                if (stream == null) {
                    this.skipped++;
                    return null;
                }
                this.currentStream = stream;
                return this.entryStream;
            }
            return null;
        } catch (SevenZipException e) {
            throw e;
        } catch (Throwable th3) {
            recordError(th3);
            BufferedOutputStream bufferedOutputStream2 = this.currentStream;
            if (bufferedOutputStream2 != null) {
                this.currentStream = null;
                try {
                    bufferedOutputStream2.close();
                } catch (Throwable th4) {
                }
            }
            throw new SevenZipException("getStream failed: index=" + index + ", " + th3.getMessage(), th3);
        }
    }

    @Override
    public final void prepareOperation(ExtractAskMode askExtractMode) {
    }

    @Override
    public final void setOperationResult(ExtractOperationResult extractOperationResult) {
        boolean closeFailed;
        try {
            BufferedOutputStream bufferedOutputStream = this.currentStream;
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            closeFailed = false;
        } catch (Throwable th) {
            recordError(th);
            closeFailed = true;
        }
        // Cleared even when close failed, so the next getStream does not close it again.
        this.currentStream = null;
        try {
            File outFile = this.currentFile;
            long length = -1;
            if (outFile != null) {
                // The length stays -1 when there is no file or the path is not a regular file,
                // such as a folder.
                File file = outFile.isFile() ? outFile : null;
                length = file != null ? file.length() : -1L;
            }
            String entryPath = this.currentPath;
            // This recovers a path for logging when getStream never set one; any error from the
            // lookup is ignored.
            if (entryPath.length() == 0) {
                try {
                    String stringProperty = this.archive.getStringProperty(this.currentIndex, PropID.PATH);
                    if (stringProperty != null) {
                        entryPath = stringProperty.replace('\\', '/');
                    }
                } catch (Throwable th2) {
                }
            }
            // extracted also counts folders and any other successful entry that has no file.
            if (extractOperationResult == ExtractOperationResult.OK && !closeFailed) {
                this.extracted++;
                if (outFile != null && outFile.isFile()) {
                    boolean isEmpty = length == 0;
                    long declared = this.declaredSize;
                    boolean sizeMismatch = false;
                    // Example: declared 500 and 0 bytes written marks the entry both as an empty
                    // suspect and as a size mismatch. Declared -1 and 0 bytes marks it only as an
                    // empty suspect, and declared 0 with 0 bytes marks neither.
                    boolean emptySuspect = isEmpty && (declared > 0 || declared < 0);
                    if (declared >= 0 && length >= 0 && length != declared) {
                        sizeMismatch = true;
                    }
                    if (emptySuspect) {
                        this.emptySuspects++;
                    }
                    if (sizeMismatch) {
                        this.sizeMismatches++;
                    }
                    if (emptySuspect || sizeMismatch) {
                        EngineFileLog.warn("ArchiveExtractor", "7-Zip write detail: entry=" + entryPath + ", declaredSize=" + declared + ", actualBytes=" + length + ", emptySuspect=" + emptySuspect + ", sizeMismatch=" + sizeMismatch + ", out=" + outFile.getAbsolutePath());
                    }
                }
                return;
            }
            // An entry that fails on its password is deleted and flagged without being logged or
            // counted in skipped. If the ENCRYPTED lookup throws, the catch below suppresses the
            // error and nothing is deleted.
            if (extractOperationResult == ExtractOperationResult.WRONG_PASSWORD || encryptedEntryFailed(extractOperationResult)) {
                this.wrongPassword = true;
                if (outFile != null) {
                    outFile.delete();
                }
                return;
            }
            // Any other failure is logged with its result and sizes, and the partial file is
            // deleted; extraction goes on to the next entry.
            EngineFileLog.error("ArchiveExtractor", "7-Zip entry failed (continue): entry=" + entryPath + ", result=" + extractOperationResult + ", closeFailed=" + closeFailed + ", declaredSize=" + this.declaredSize + ", actualBytes=" + length);
            if (outFile != null) {
                outFile.delete();
            }
        } catch (Throwable th3) {
            EngineFileLog.warn("ArchiveExtractor", "7-Zip setOperationResult suppressed: " + th3.getMessage());
        }
    }

    /** 7-Zip reports a wrong password on an encrypted entry as a data or CRC error. */
    private boolean encryptedEntryFailed(ExtractOperationResult result) throws SevenZipException {
        // Only an ENCRYPTED property equal to Boolean.TRUE counts; an absent property or any other
        // value counts as not encrypted.
        return (result == ExtractOperationResult.DATAERROR || result == ExtractOperationResult.CRCERROR)
                && Boolean.TRUE.equals(this.archive.getProperty(this.currentIndex, PropID.ENCRYPTED));
    }

    @Override
    public final void setCompleted(long completeValue) {
        try {
            long now = System.currentTimeMillis();
            if (now - this.lastProgressTime < 100) {
                return;
            }
            this.lastProgressTime = now;
            String entryPath = this.currentPath;
            if (entryPath.length() == 0) {
                // When no path is set, a fixed label is shown in its place.
                entryPath = "解压中…";
            }
            long total = this.totalSize;
            int items = this.totalItems;
            if (total > 0) {
                // Map the byte progress onto the item count, never below the entries already extracted.
                int clamped = DocumentFileUtils.clampInt((int) (((completeValue < 0 ? 0L : completeValue) * items) / total), 0, items < 1 ? 1 : items);
                Function3 progress = this.extractor.progress;
                Integer current = Integer.valueOf(clamped < this.extracted ? this.extracted : clamped);
                if (items < 1) {
                    items = 1;
                }
                progress.invoke(current, Integer.valueOf(items), entryPath);
                return;
            }
            // Without a known byte total, progress is reported only as the count of extracted
            // entries, and only after at least one entry is done.
            if (this.extracted > 0) {
                Function3 progress = this.extractor.progress;
                Integer current = Integer.valueOf(this.extracted);
                if (items < 1) {
                    items = 1;
                }
                progress.invoke(current, Integer.valueOf(items), entryPath);
            }
        } catch (Throwable th) {
            EngineFileLog.warn("ArchiveExtractor", "7-Zip setCompleted suppressed: " + th.getMessage());
        }
    }
}
