/*
 * Extracts archives into folders and looks inside them without extracting. Several engines are
 * tried in turn: 7-Zip-JBinding in this process, UnRAR, the libarchive-based extractor from
 * app.archive2 and an external p7zip runner, each failure dropping to the next. runOnIoContext is
 * the main entry: it runs on the IO dispatcher, asks resolveExtractRoot whether the archive needs
 * its own folder (found by listing and classifying entries), calls extractWithSevenZipOrFallback,
 * and removes an empty container again on failure; lz4 files go through extractLz4 and, when
 * asked, extractFinalLayer. Every path shares the volatile cancelled flag, polled through
 * throwIfCancelled and CancelProbe, and the progress callback. Engine errors are turned into
 * WrongPasswordException, NoSpaceException or CancellationException so callers handle one set of
 * outcomes. inspectArchive reports encryption and size, and peekGameEngine guesses a game engine
 * from an entry listing.
 */
package app.archive

import android.util.Log
import app.archive.GameLibraryScanner.matchesAnyPath
import app.downloader.TransformFunction
import app.enginelog.EngineFileLog
import app.extraction.ExtractionCancelledException
import app.extraction.ExtractionException
import app.extraction.FrameExtractionCancelledException
import app.extraction.P7ZipCancelledException
import app.extraction.P7ZipEmptyResultException
import app.functions.Invoke3
import app.p7zip.P7ZipRunner
import app.sevenzip.VolumeCallback
import app.unrar.UnrarProgressCallback
import com.github.awxkee.unrar.RarFile
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.sf.sevenzipjbinding.ArchiveFormat
import net.sf.sevenzipjbinding.PropID
import net.sf.sevenzipjbinding.SevenZip
import net.sf.sevenzipjbinding.SevenZipException
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream
import net.sf.sevenzipjbinding.impl.VolumedArchiveInStream

/**
 * One instance carries one cancellation flag and one progress callback through every engine it
 * drives. progress is invoked as (done, total, label); the code passes -1 as total wherever no
 * item count is known yet, and a label that is either a file name or a short status text.
 */
class ArchiveExtractor(@JvmField val progress: (Any?, Any?, Any?) -> Any?) {
    @Volatile
    @JvmField var cancelled = false

    /**
     * Callers own the returned OpenedArchive and must close it, as extractWith7ZipJBinding,
     * isEncrypted7z and list7zEntries do in finally blocks. The native library is only loaded in
     * the main process and only when SevenZipSafety reports OK; both checks throw
     * SevenZipException, which extractWithSevenZipOrFallback treats as a reason to use a legacy
     * engine.
     */
    private fun open7zArchive(file: File, password: String?): OpenedArchive {
        throwIfCancelled()
        if (ArchiveFiles.isArchiveProcess()) {
            throw SevenZipException("7-Zip-JBinding is main-process only, refuse in :archive worker")
        }
        // The gate is checked before any native loading, so a blocked state never loads the
        // library at all.
        if (SevenZipSafety.status != ProbeState.OK) {
            throw SevenZipException(
                "7-Zip-JBinding blocked by safety gate (status=${SevenZipSafety.status}, detail=${SevenZipSafety.detail})"
            )
        }
        if (!SevenZip.isInitializedSuccessfully()) {
            if (SevenZipSafety.status != ProbeState.OK) {
                throw SevenZipException(
                    "7-Zip-JBinding disabled by safety gate (status=${SevenZipSafety.status}, detail=${SevenZipSafety.detail})"
                )
            }
            // Double-checked locking: two threads can both see an uninitialized library, and the
            // lock on the SevenZip class lets only the first one run loadLibrary and
            // initLoadedLibraries; the second finds it ready on the inner check.
            synchronized(SevenZip::class.java) {
                if (!SevenZip.isInitializedSuccessfully()) {
                    System.setProperty("sevenzip.no_doprivileged_initialization", "1")
                    Log.i("ArchiveExtractor", "7z init step1: System.loadLibrary(\"7-Zip-JBinding\")")
                    // The begin and ok marks bracket the native load so SevenZipSafety records how
                    // it ended; if anything in between throws, the pending mark is cleared and the
                    // original error is rethrown unchanged.
                    SevenZipSafety.markLoadBegin()
                    try {
                        try {
                            // A failed loadLibrary is only logged; initLoadedLibraries still runs,
                            // and if the library really is missing its own error reaches the outer
                            // catch.
                            System.loadLibrary("7-Zip-JBinding")
                        } catch (e: UnsatisfiedLinkError) {
                            Log.w("ArchiveExtractor", "7z init loadLibrary note: " + e.message)
                        }
                        Log.i("ArchiveExtractor", "7z init step2: SevenZip.initLoadedLibraries()")
                        SevenZip.initLoadedLibraries()
                        SevenZipSafety.markLoadOk()
                    } catch (t: Throwable) {
                        try {
                            SevenZipSafety.clearLoadPending()
                        } catch (_: Throwable) {
                        }
                        throw t
                    }
                    val version = SevenZip.getSevenZipVersion()
                    Log.i(
                        "ArchiveExtractor",
                        "7z init step3: ok=${SevenZip.isInitializedSuccessfully()} ver=${version.major}.${version.minor}.${version.build} jbinding=${SevenZip.getSevenZipJBindingVersion()} platform=${SevenZip.getUsedPlatform()}"
                    )
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "7-Zip native ready: ${version.major}.${version.minor}.${version.build} (${SevenZip.getSevenZipJBindingVersion()}), platform=${SevenZip.getUsedPlatform()}"
                    )
                }
            }
        }
        // detectArchiveFormat only maps zip, 7z and rar; any other format string, including lz4,
        // gives null and the open is tried as SEVEN_ZIP.
        val format = detectArchiveFormat(file, ArchiveFiles.getArchiveFormat(file.absolutePath))
            ?: ArchiveFormat.SEVEN_ZIP
        // A name ending in .7z.001 is opened through VolumedArchiveInStream, with the same
        // VolumeCallback serving as the volume provider and as the open callback that carries the
        // password. No RandomAccessFile is passed on here, so OpenedArchive gets null for it.
        if (file.name.isSevenZipSplitPart()) {
            Log.i("ArchiveExtractor", "7z open split: " + file.name)
            val volumeCallback = VolumeCallback(file, password)
            val volumeStream = VolumedArchiveInStream(file.absolutePath, volumeCallback)
            val inArchive = SevenZip.openInArchive(format, volumeStream, volumeCallback)
            return OpenedArchive(
                Objects.requireNonNull(inArchive),
                volumeStream,
                null,
                volumeCallback
            )
        }
        Log.i("ArchiveExtractor", "7z open single (README path): ${file.name}, format=$format")
        // On success the file handle passes to the returned OpenedArchive, which closes it
        // together with the stream.
        val randomAccessFile = RandomAccessFile(file, "r")
        val inStream = RandomAccessFileInStream(randomAccessFile)
        val inArchive = try {
            // Only a non-empty password uses the password overload; null or "" opens with a
            // SafetyTraceLogger as the open callback.
            if (!password.isNullOrEmpty()) {
                SevenZip.openInArchive(format, inStream, password)
            } else {
                SevenZip.openInArchive(format, inStream, SafetyTraceLogger())
            }
        } catch (t: Throwable) {
            // A failed open hands the file to no OpenedArchive, so it is closed here.
            randomAccessFile.close()
            throw t
        }
        Log.i("ArchiveExtractor", "7z openInArchive returned, items=${inArchive.numberOfItems}")
        return OpenedArchive(inArchive, inStream, randomAccessFile, null)
    }

    /**
     * Decides whether extraction needs a folder of its own, trying three listings in order:
     * JBinding (when canOpen allows it), libarchive analyzeArchive, then listEntries. The first
     * readable classification wins, and true is the default once all fail. A wrong-password error
     * is rethrown from every stage because another listing could not succeed either; other
     * failures are logged and the next stage is tried.
     */
    private fun probeNeedsContainer(file: File, password: String?, fmt: String): Boolean {
        // lz4 files and split 7z parts always get a container without listing anything.
        if (fmt == "lz4" || file.name.isSevenZipSplitPart()) {
            return true
        }
        if (ArchiveFiles.canOpen(fmt)) {
            // runCatching is inline, so the return inside the block leaves probeNeedsContainer
            // directly; an unreadable layout just falls through to the later stages.
            runCatching {
                val layout = app.archive2.ArchiveExtractor.classifyEntries(file.list7zEntries(password))
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "layout $fmt via JBinding: archive=${file.name}, readable=${layout.readable}, needsContainer=${layout.needsContainer}"
                )
                if (layout.readable) {
                    return layout.needsContainer
                }
            }.onFailure { t ->
                if (t.isWrongPasswordError(password)) {
                    throw t
                }
                EngineFileLog.warn("ArchiveExtractor", "layout $fmt JBinding failed, try legacy probe: ${t.message}")
            }
        }
        // A 7z that JBinding could not read is never passed to libarchive or listEntries; it gets
        // a container straight away.
        if (fmt.equals("7z", ignoreCase = true)) {
            return true
        }
        val extractor = app.archive2.ArchiveExtractor(TransformFunction(15))
        // getOrNull turns any non-password failure into null, so the check below moves on to the
        // listEntries fallback.
        val layout = runCatching {
            extractor.analyzeArchive(file, password, fmt.uppercase(), CancelProbe(this, 0))
        }.onFailure { t ->
            if (t.isWrongPasswordError(password)) {
                throw t
            }
            EngineFileLog.warn("ArchiveExtractor", "layout list failed ($fmt): ${t.message}")
        }.getOrNull()
        if (layout != null && layout.readable) {
            return layout.needsContainer
        }
        // listEntries returns an empty list for formats other than 7z, rar and zip;
        // classifyEntries then decides on that empty list. Any failure here ends in true through
        // getOrDefault.
        return runCatching {
            val legacy = app.archive2.ArchiveExtractor.classifyEntries(listEntries(file, password, fmt))
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "layout via fallback: archive=${file.name}, format=$fmt, readable=${legacy.readable}, needsContainer=${legacy.needsContainer}"
            )
            legacy.needsContainer
        }.onFailure { t ->
            if (t.isWrongPasswordError(password)) {
                throw t
            }
            EngineFileLog.warn("ArchiveExtractor", "layout fallback failed: ${file.name}, ${t.message}")
        }.getOrDefault(true)
    }

    /**
     * Throws java.util.concurrent.CancellationException, which each engine path rethrows unchanged
     * so a cancel is never mistaken for an engine failure and retried with a fallback.
     */
    private fun throwIfCancelled() {
        if (cancelled) {
            throw CancellationException("用户取消解压")
        }
    }

    /**
     * Extracts with the UnRAR binding in one batch call. Files are counted through a Ref shared
     * with UnrarProgressCallback, and that count sets the final progress report and the log entry;
     * afterwards the output folder is audited.
     */
    private fun extractRarWithUnrar(file: File, outDir: File, password: String?) {
        val start = System.nanoTime()
        throwIfCancelled()
        val hasPassword = !password.isNullOrEmpty()
        EngineFileLog.writeInfo(
            "ArchiveExtractor",
            "Extract RAR with UnRAR: ${file.absolutePath} -> ${outDir.absolutePath}, password=$hasPassword"
        )
        val rarFile = RarFile(file.absolutePath)
        if (!password.isNullOrEmpty()) {
            rarFile.setPassword(password)
        }
        // Ref.IntRef gives the callback object and this method one mutable counter that both can
        // see.
        val fileCount = Ref.IntRef()
        progress.invoke(0, -1, "准备解压: ${file.name}")
        try {
            rarFile.extractBatch(
                outDir.absolutePath,
                UnrarCallbackHandler(0),
                UnrarProgressCallback(this, fileCount)
            )
            throwIfCancelled()
            // Both done and total are at least 1, so an archive that reports no files still ends
            // with a report such as (1, 1, name).
            progress.invoke(
                fileCount.element.coerceAtLeast(1),
                fileCount.element.coerceAtLeast(1),
                file.name
            )
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "UnRAR extract completed: ${file.name}, files=${fileCount.element}, elapsedMs=${start.elapsedMs()}"
            )
            auditExtractedFiles(outDir, engine = "UnRAR", archiveName = file.name)
        } catch (_: UnrarCancelledException) {
            throw CancellationException("用户取消解压")
        } catch (t: Throwable) {
            // Any failure whose message mentions "password", its Chinese equivalent or "encrypted"
            // becomes WrongPasswordException, even when no password was given.
            val msg = t.message?.lowercase() ?: ""
            if (msg.contains("password") || msg.contains("密码") || msg.contains("encrypted")) {
                throw WrongPasswordException()
            }
            throw t
        }
    }

    /**
     * Public entry for one archive: JBinding is used for 7z files or single-volume archives when
     * ArchiveFiles.canOpen allows the format. Wrong password, no space and cancel are rethrown as
     * they are; any other JBinding failure is logged and the same call is retried through
     * extractByFormat.
     */
    fun extractWithSevenZipOrFallback(file: File, outDir: File, password: String?, fmt: String) {
        // A multi-volume archive in any format other than 7z skips JBinding. For example, a RAR
        // set whose listVolumes returns 3 files goes straight to the legacy path below.
        if (fmt == "7z" || ArchiveFiles.listVolumes(file).size <= 1) {
            if (ArchiveFiles.canOpen(fmt)) {
                try {
                    extractWith7ZipJBinding(file, outDir, password)
                } catch (e: WrongPasswordException) {
                    throw e
                } catch (e: NoSpaceException) {
                    throw e
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    EngineFileLog.warn(
                        "ArchiveExtractor",
                        "7-Zip-JBinding failed, fallback legacy engine: format=$fmt, ${file.absolutePath}, ${t.message}"
                    )
                    extractByFormat(file, outDir, password, fmt)
                }
                return
            }
        }
        // Reached for multi-volume non-7z archives and for formats canOpen rejects; the process
        // and safety state are logged to show which one applied.
        val inWorker = ArchiveFiles.isArchiveProcess()
        val status = SevenZipSafety.status
        EngineFileLog.warn(
            "ArchiveExtractor",
            "7-Zip-JBinding unavailable (worker=$inWorker, safety=$status), legacy engine: format=$fmt, ${file.name}"
        )
        extractByFormat(file, outDir, password, fmt)
    }

    /**
     * Routes by format string: rar uses UnRAR and p7zip in a size-dependent order, 7z goes to
     * p7zip with a polling thread for progress, and everything else goes to libarchive with p7zip
     * as the fallback.
     */
    private fun extractByFormat(file: File, outDir: File, password: String?, fmt: String) {
        if (fmt == "rar") {
            val startAll = System.nanoTime()
            var unrarHandled = false
            // UnRAR comes first for encrypted archives and for archives under 64 MiB (67,108,864
            // bytes). A 10 MB unencrypted RAR tries UnRAR and then p7zip; a 200 MB unencrypted RAR
            // tries p7zip and then UnRAR.
            val preferUnrar =
                !password.isNullOrEmpty() || file.length() < 64L * 1024L * 1024L
            if (preferUnrar) {
                try {
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "Prefer UnRAR for RAR: size=${file.length()}, password=${!password.isNullOrEmpty()}, archive=${file.name}"
                    )
                    extractRarWithUnrar(file, outDir, password)
                    unrarHandled = true
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "RAR completed by UnRAR, elapsedMs=${startAll.elapsedMs()}, archive=${file.name}"
                    )
                } catch (e: WrongPasswordException) {
                    throw e
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    EngineFileLog.errorWithTrace(
                        "ArchiveExtractor",
                        "UnRAR small RAR failed: ${file.absolutePath}",
                        t
                    )
                    // For an encrypted RAR the UnRAR error is final and p7zip is not tried.
                    if (!password.isNullOrEmpty()) {
                        throw t
                    }
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "Fallback small non-encrypted RAR to Zee/p7zip: ${file.name}"
                    )
                }
            }
            // Still false when UnRAR was not preferred, or when it failed on a small unencrypted
            // archive.
            if (!unrarHandled) {
                try {
                    if (!preferUnrar) {
                        EngineFileLog.writeInfo(
                            "ArchiveExtractor",
                            "Large RAR detected (${file.length()} bytes), prefer Zee/p7zip for throughput"
                        )
                    }
                    extractWithP7zip(file, outDir, password, "RAR", emitImmediateDone = true)
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "RAR completed by Zee/p7zip, elapsedMs=${startAll.elapsedMs()}, archive=${file.name}"
                    )
                } catch (e: WrongPasswordException) {
                    throw e
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    // If UnRAR was preferred it has already failed, so the p7zip error is rethrown
                    // instead of running UnRAR a second time.
                    if (preferUnrar) {
                        throw t
                    }
                    EngineFileLog.errorWithTrace(
                        "ArchiveExtractor",
                        "Zee/p7zip large RAR failed, fallback to UnRAR: ${file.absolutePath}",
                        t
                    )
                    extractRarWithUnrar(file, outDir, password)
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "RAR completed by UnRAR fallback, elapsedMs=${startAll.elapsedMs()}, archive=${file.name}"
                    )
                }
            }
            return
        }
        // Any format other than rar and 7z, such as zip, apk or lz4, reaches libarchive under an
        // upper-case label, for example "zip" becomes "ZIP".
        if (fmt != "7z") {
            val fmtLabel = fmt.uppercase()
            val startAll = System.nanoTime()
            try {
                throwIfCancelled()
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "Extract $fmtLabel with libarchive: ${file.absolutePath} -> ${outDir.absolutePath}, password=${!password.isNullOrEmpty()}"
                )
                val result = app.archive2.ArchiveExtractor(TransformFunction(21)).extractArchive(
                    file,
                    outDir,
                    password,
                    fmtLabel,
                    ProgressForwarder(this, 1),
                    CancelProbe(this, 5)
                )
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "libarchive extract completed: ${file.name}, label=$fmtLabel, files=${result.fileCount}, elapsedMs=${result.elapsedMs}, format=${result.format}"
                )
                auditExtractedFiles(outDir, engine = "libarchive/$fmtLabel", archiveName = file.name)
            } catch (_: ExtractionCancelledException) {
                throw CancellationException("用户取消解压")
            } catch (e: CancellationException) {
                throw e
            } catch (e: ExtractionException) {
                EngineFileLog.warn(
                    "ArchiveExtractor",
                    "libarchive $fmtLabel extracted 0 files, fallback to Zee/p7zip: ${file.absolutePath}, elapsedMs=${startAll.elapsedMs()}, ${e.message}"
                )
                extractWithP7zip(file, outDir, password, fmtLabel, emitImmediateDone = true)
            } catch (t: Throwable) {
                // A password-looking error is only recognised when a password was supplied; see
                // isWrongPasswordError.
                if (t.isWrongPasswordError(password)) {
                    throw WrongPasswordException()
                }
                // LZ4 has no p7zip fallback; the failure ends as a SevenZipException with a
                // message for the user.
                if (fmtLabel.equals("LZ4", ignoreCase = true)) {
                    EngineFileLog.errorWithTrace(
                        "ArchiveExtractor",
                        "libarchive LZ4 failed without fallback: ${file.absolutePath}, elapsedMs=${startAll.elapsedMs()}",
                        t
                    )
                    throw SevenZipException("LZ4 解压失败：文件可能不是标准 LZ4 frame，或已损坏")
                }
                EngineFileLog.errorWithTrace(
                    "ArchiveExtractor",
                    "libarchive $fmtLabel failed, fallback to Zee/p7zip: ${file.absolutePath}, elapsedMs=${startAll.elapsedMs()}",
                    t
                )
                extractWithP7zip(file, outDir, password, fmtLabel, emitImmediateDone = true)
            }
            return
        }
        // The 7z path calls p7zip with emitImmediateDone false and reports progress itself: until
        // p7zip returns, a separate thread scans outDir every 500 ms and reports the file count
        // and the newest file.
        progress.invoke(0, -1, "准备解压…")
        val stopPulse = AtomicBoolean(false)
        val pulseThread = Thread(
            {
                // Until stopped, reports how many files are out so far and the newest one.
                while (!stopPulse.get()) {
                    val pulse = scanLatestFile(outDir)
                    if (pulse.count > 0) progress.invoke(pulse.count, -1, pulse.name)
                    try { Thread.sleep(500) } catch (_: InterruptedException) { break }
                }
            },
            "belnevio-7z-progress"
        )
        // A daemon thread does not keep the process alive if it is still polling. The finally
        // block sets the stop flag and waits up to 1500 ms, enough for one 500 ms sleep cycle to
        // end.
        pulseThread.isDaemon = true
        pulseThread.start()
        try {
            extractWithP7zip(file, outDir, password, if (file.name.isSevenZipSplitPart()) "7z分卷" else "7z", emitImmediateDone = false)
            // The final total comes from a fresh scan, which stops after 5000 entries, so a very
            // large output may report a lower count; coerceAtLeast keeps the total at 1 or more.
            val snap = scanLatestFile(outDir)
            val total = snap.count.coerceAtLeast(1)
            progress.invoke(total, total, "完成")
        } finally {
            stopPulse.set(true)
            try {
                pulseThread.join(1500)
            } catch (_: InterruptedException) {
            }
        }
    }

    /**
     * Extracts every item through ArchiveExtractCallback, then reads the callback's state in a
     * fixed order: wrong password, cancel, no space, nothing written. The OpenedArchive is closed
     * in finally whatever happens, including when opening itself failed.
     */
    private fun extractWith7ZipJBinding(file: File, outDir: File, password: String?) {
        val start = System.nanoTime()
        var opened: OpenedArchive? = null
        try {
            throwIfCancelled()
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "Extract with 7-Zip-JBinding: ${file.absolutePath} -> ${outDir.absolutePath}, password=${!password.isNullOrEmpty()}"
            )
            opened = open7zArchive(file, password)
            val archive = opened.inArchive
            val itemCount = archive.numberOfItems
            val fmt = archive.archiveFormat
            val nativeOk = SevenZip.isInitializedSuccessfully()
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "7-Zip opened: format=$fmt, itemCount=$itemCount, nativeOk=$nativeOk"
            )
            // itemCount becomes the total, but never less than 1, so an empty archive reports (0,
            // 1).
            progress.invoke(0, itemCount.coerceAtLeast(1), "准备解压…")
            val callback = ArchiveExtractCallback(this, archive, outDir, password, itemCount)
            // In 7-Zip-JBinding a null index array selects all items and false turns test mode
            // off, so data is actually written.
            archive.extract(null, false, callback)
            callback.logSummary(file.name)
            val firstError = callback.firstError
            when {
                callback.wrongPassword -> throw WrongPasswordException()
                callback.cancelled -> throw CancellationException("用户取消解压")
                firstError != null && firstError.isNoSpaceError() ->
                    throw NoSpaceException("存储空间不足，解压已中止 (no space left on device)", firstError)
                // Counts as a failure only when the archive is larger than 1024 bytes and outDir
                // holds no file; a tiny archive with no entries completes normally. The
                // SevenZipException thrown here goes through the catch below and on to the legacy
                // fallback in extractWithSevenZipOrFallback.
                callback.extracted == 0 && file.length() > 1024 && !containsAnyFile(outDir) -> {
                    val extra = callback.firstError?.message?.let { ", firstError=$it" }.orEmpty()
                    throw SevenZipException("7-Zip extracted 0 files from non-empty archive$extra")
                }
            }
            val total = itemCount.coerceAtLeast(1)
            progress.invoke(total, total, "完成")
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "7-Zip extract completed: ${file.name}, itemCount=$itemCount, elapsedMs=${start.elapsedMs()}"
            )
        } catch (e: SevenZipException) {
            // Exceptions whose message carries these marker texts are turned into the shared
            // password and cancel exceptions; other SevenZipExceptions are rethrown for the
            // caller's fallback.
            when {
                e.message?.contains("BELNEVIO_WRONG_PASSWORD") == true -> throw WrongPasswordException()
                e.message?.contains("BELNEVIO_CANCELLED") == true ->
                    throw CancellationException("用户取消解压")
                e.isNoSpaceError() -> throw NoSpaceException("存储空间不足，解压已中止 (no space left on device)", e)
                else -> throw e
            }
        } finally {
            opened?.close()
        }
    }

    /**
     * Runs the p7zip runner in three guarded steps: log, optional start report, extract.
     * emitImmediateDone is true for callers with no other progress source and reports (0, -1) at
     * the start and (1, 1, name) at the end; the 7z path passes false because its polling thread
     * reports progress.
     */
    private fun extractWithP7zip(file: File, outDir: File, password: String?, fmt: String, emitImmediateDone: Boolean) {
        val start = System.nanoTime()
        // Shared error mapping: the runner's cancel becomes CancellationException; password and
        // cancel errors pass through; an empty result is logged and turned into SevenZipException;
        // anything else is logged with its trace and rethrown.
        fun step(block: () -> Unit) {
            try {
                block()
            } catch (_: P7ZipCancelledException) {
                throw CancellationException("用户取消解压")
            } catch (e: WrongPasswordException) {
                throw e
            } catch (e: CancellationException) {
                throw e
            } catch (e: P7ZipEmptyResultException) {
                EngineFileLog.errorWithTrace(
                    "ArchiveExtractor",
                    "Zee/p7zip $fmt empty extract: ${file.absolutePath}, elapsedMs=${start.elapsedMs()}",
                    e
                )
                throw SevenZipException(e.message ?: "解压结果为空")
            } catch (t: Throwable) {
                EngineFileLog.errorWithTrace(
                    "ArchiveExtractor",
                    "Zee/p7zip $fmt extract failed: ${file.absolutePath}, elapsedMs=${start.elapsedMs()}",
                    t
                )
                throw t
            }
        }
        step {
            throwIfCancelled()
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "Extract $fmt with Zee/p7zip: ${file.absolutePath} -> ${outDir.absolutePath}, password=${!password.isNullOrEmpty()}"
            )
        }
        if (emitImmediateDone) {
            step {
                progress.invoke(0, -1, "正在解压…")
            }
        }
        step {
            val result = P7ZipRunner(TransformFunction(16)).extract(
                file,
                outDir,
                password,
                fmt,
                TransformFunction(17),
                CancelProbe(this, 1)
            )
            throwIfCancelled()
            // The exit codes follow 7-Zip's command-line codes: 0 success, 2 fatal error, 7
            // command-line error, 255 stopped by the user. Any other code, including 1 (warning),
            // fails with the code and command in the message.
            when (result.exitCode) {
                0 -> {
                    // Exit 0 alone is not enough: if outDir holds no file and the archive is over
                    // 1024 bytes, the empty-result exception is raised, and step turns it into
                    // SevenZipException.
                    if (!containsAnyFile(outDir) && file.length() > 1024) {
                        throw P7ZipEmptyResultException(
                            "Zee/p7zip exit 0 but extracted 0 files (archiveBytes=${file.length()}, out=${outDir.absolutePath})"
                        )
                    }
                    if (emitImmediateDone) {
                        val total = 1
                        progress.invoke(total, total, file.name)
                    }
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "Zee/p7zip extract completed: ${file.name}, label=$fmt, elapsedMs=${result.elapsedMs}"
                    )
                }
                2 -> {
                    // A fatal exit while a password was given is reported as a wrong password;
                    // without a password it stays a generic failure.
                    if (!password.isNullOrEmpty()) {
                        throw WrongPasswordException()
                    }
                    throw SevenZipException("Zee/p7zip fatal error, command=${result.command}")
                }
                7 -> throw SevenZipException("Zee/p7zip command line error, command=${result.command}")
                255 -> throw CancellationException("用户取消解压")
                else -> throw SevenZipException("Zee/p7zip failed, exitCode=${result.exitCode}, command=${result.command}")
            }
        }
    }

    /**
     * Opens without a password and reports true if any item has ENCRYPTED set to true. Any
     * failure, including an open refused by the safety gate, returns fallback, so each caller
     * chooses what an unreadable archive counts as.
     */
    private fun File.isEncrypted7z(fallback: Boolean): Boolean {
        return try {
            EngineFileLog.writeInfo("ArchiveExtractor", "Inspect with 7-Zip (official open): $absolutePath")
            val opened = open7zArchive(this, null)
            try {
                val archive = opened.inArchive
                val items = archive.numberOfItems
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "7-Zip inspect opened: items=$items, format=${archive.archiveFormat}"
                )
                (0 until items).any { archive.getProperty(it, PropID.ENCRYPTED) == true }
            } finally {
                opened.close()
            }
        } catch (t: Throwable) {
            EngineFileLog.warn("ArchiveExtractor", "7-Zip inspect failed, assume encrypted=$fallback: $absolutePath, ${t.message}")
            fallback
        }
    }

    /**
     * Returns path, format, encrypted, totalSize and volumeCount, or an empty map for a missing
     * file or an unknown format. totalSize adds up every volume from listVolumes; for example,
     * three 100 MB parts give 300 MB.
     */
    fun inspectArchive(filePath: String): Map<String, Any> {
        val file = File(filePath)
        if (!file.exists()) return emptyMap()
        val fmt = ArchiveFiles.getArchiveFormat(filePath) ?: return emptyMap()
        val volumes = ArchiveFiles.listVolumes(file)
        val totalSize = volumes.sumOf { it.length() }
        return mapOf(
            "path" to filePath,
            "format" to fmt,
            "encrypted" to when (fmt) {
                "apk", "xapk", "apks", "lz4" -> false
                "7z" -> file.isEncrypted7z(false)
                "rar" -> {
                    // A RAR that JBinding cannot open is assumed encrypted, and an inspection
                    // failure on a RAR also gives true.
                    if (!ArchiveFiles.canOpen(fmt)) true else file.isEncrypted7z(true)
                }
                "zip" -> {
                    if (ArchiveFiles.canOpen(fmt)) {
                        file.isEncrypted7z(false)
                    } else {
                        // Without JBinding, a zip is checked by libarchive. A failure counts as
                        // encrypted unless it is a cancel, which is rethrown as
                        // CancellationException.
                        runCatching {
                            app.archive2.ArchiveExtractor(TransformFunction(14)).hasEncryptedEntries(
                                file,
                                CancelProbe(this, 2)
                            )
                        }.getOrElse { t ->
                            if (t is ExtractionCancelledException) {
                                throw CancellationException("用户取消检查压缩包")
                            }
                            EngineFileLog.errorWithTrace(
                                "ArchiveExtractor",
                                "libarchive inspect failed, treat as encrypted: ${file.absolutePath}",
                                t
                            )
                            true
                        }
                    }
                }
                else -> false
            },
            "totalSize" to totalSize,
            "volumeCount" to volumes.size
        )
    }

    /**
     * Guesses a game engine from the entry list alone, returning engine (or null), entryCount and
     * format. The listing comes from JBinding, then libarchive (capped at 50,000 paths), then
     * listEntries; each failure gives an empty list and the next source is tried. The list is cut
     * to 1500 paths, marker files kept first, and then matched against the engine rules from
     * several possible root folders.
     */
    fun peekGameEngine(filePath: String, password: String?): Map<String, Any?> {
        val file = File(filePath)
        if (!file.exists()) return mapOf("engine" to null, "entryCount" to 0, "format" to null)
        val fmt = ArchiveFiles.getArchiveFormat(filePath)
            ?: return mapOf("engine" to null, "entryCount" to 0, "format" to null)
        // Package and lz4 formats are not listed; they return their format with no engine.
        if (fmt == "apk" || fmt == "apks" || fmt == "xapk" || fmt == "lz4") {
            return mapOf("engine" to null, "entryCount" to 0, "format" to fmt)
        }
        var paths: List<String> = if (ArchiveFiles.canOpen(fmt)) {
            runCatching {
                file.list7zEntries(password)
            }.getOrElse { t ->
                EngineFileLog.warn(
                    "ArchiveExtractor",
                    "peekGameEngine $fmt JBinding list failed: ${file.name}, ${t.message}"
                )
                emptyList()
            }
        } else {
            emptyList()
        }
        // A 7z is only listed through JBinding; an empty result is not followed up by the other
        // listers.
        if (paths.isEmpty() && fmt != "7z") {
            val libarchiveLabel = when (fmt) {
                "zip" -> "ZIP"
                "rar" -> "RAR"
                else -> fmt.uppercase()
            }
            paths = runCatching {
                app.archive2.ArchiveExtractor(TransformFunction(19))
                    .listEntryPaths(file, password, libarchiveLabel, 50_000, CancelProbe(this, 3))
            }.getOrElse { t ->
                EngineFileLog.warn(
                    "ArchiveExtractor",
                    "peekGameEngine libarchive list failed: ${file.name}, ${t.message}"
                )
                emptyList()
            }
            if (paths.isEmpty()) {
                try {
                    paths = listEntries(file, password, fmt)
                } catch (t: Throwable) {
                    EngineFileLog.warn(
                        "ArchiveExtractor",
                        "peekGameEngine safe list failed: ${file.name}, ${t.message}"
                    )
                }
            }
        }
        // Large listings keep engine marker paths first, then fill up with the rest.
        if (paths.size > 1500) {
            // Paths that look like engine markers go to hotPaths, in listing order. For example,
            // 3000 entries with 200 markers become those 200 plus the first 1300 others, while
            // 2000 markers are cut to their first 1500.
            val hotPaths = mutableListOf<String>()
            val coldPaths = mutableListOf<String>()
            for (p in paths) {
                val normalizedLower = p.replace('\\', '/').trim().trimStart('/').lowercase()
                if (normalizedLower.isNotEmpty()) {
                    val name = normalizedLower.substringAfterLast('/')
                    val ext = name.substringAfterLast('.', "")
                    if (GameLibraryScanner.startupFileNames.contains(name) ||
                        GameLibraryScanner.gameExtensions.contains(ext) ||
                        name.startsWith("root.pfs") ||
                        name.matches(Regex(".*\\.pfs\\.\\d+")) ||
                        name.endsWith(".rpgproject") ||
                        name.endsWith(".rmmzproject") ||
                        (normalizedLower.contains("/system/") && name.endsWith(".iet")) ||
                        normalizedLower.contains("/tyrano/") ||
                        normalizedLower.startsWith("tyrano/") ||
                        normalizedLower.contains("/js/rpg_core") ||
                        normalizedLower.contains("/js/rmmz_core") ||
                        normalizedLower.contains("/data/scenario") ||
                        normalizedLower.endsWith("/0.txt") ||
                        normalizedLower.endsWith("/00.txt")
                    ) {
                        hotPaths.add(p)
                        continue
                    }
                }
                coldPaths.add(p)
            }
            paths = if (hotPaths.size >= 1500) {
                hotPaths.take(1500)
            } else {
                val merged = ArrayList<String>(1500)
                merged.addAll(hotPaths)
                val remain = 1500 - merged.size
                if (remain > 0) merged.addAll(coldPaths.take(remain))
                merged
            }
        }
        // Backslashes become slashes, leading slashes and blanks are dropped, and macOS __MACOSX
        // metadata entries are skipped so they cannot add a second top folder.
        val normalized = paths
            .map { path -> path.replace('\\', '/').trim().trimStart('/') }
            .filter { it.isNotEmpty() && !it.startsWith("__MACOSX/", ignoreCase = true) }
        var engine: String? = null
        if (normalized.isNotEmpty()) {
            // Candidate roots: single wrapper folders stripped (up to 3 levels), the listing itself, then each top folder.
            val candidateRoots = mutableListOf<List<String>>()
            val topSegments = normalized
                .mapNotNull { path ->
                    val slash = path.indexOf('/')
                    if (slash > 0) path.substring(0, slash) else null
                }
                .toSet()
            // Removes single wrapper folders up to three levels deep. For example,
            // "Game/www/index.html" and "Game/www/js/rpg_core.js" add one root with the "Game/"
            // prefix removed and a second with "www/" also removed; the third pass finds
            // index.html at the top level and adds nothing. Once a level fails the check, the
            // following passes see the same list and fail too.
            var strippable = normalized
            repeat(3) {
                val hasFilesAtThisLevel = strippable.any { !it.contains('/') }
                val tops = strippable.mapNotNull { p ->
                    val slash = p.indexOf('/')
                    if (slash > 0) p.substring(0, slash) else null
                }.toSet()
                if (!hasFilesAtThisLevel && tops.size == 1) {
                    val prefix = "${tops.first()}/"
                    val stripped = strippable
                        .map { entry -> entry.removePrefix(prefix) }
                        .filter { it.isNotEmpty() }
                    strippable = stripped
                    if (stripped.isNotEmpty()) {
                        candidateRoots.add(stripped)
                    }
                }
            }
            // Order of candidates: the stripped roots from the shallowest strip first, then the
            // full listing, then one list per top folder, but only when there are at least two top
            // folders.
            candidateRoots.add(normalized)
            if (topSegments.size > 1) {
                for (top in topSegments) {
                    val prefix = "$top/"
                    val stripped = normalized
                        .filter { it.startsWith(prefix) }
                        .map { it.removePrefix(prefix) }
                        .filter { it.isNotEmpty() }
                    if (stripped.isNotEmpty()) candidateRoots.add(stripped)
                }
            }
            // Each candidate root goes through the rules below in order, and the first root that
            // gives an engine ends the search.
            for (list in candidateRoots) {
                val lower = list.map { it.lowercase() }
                val lowerNames = lower.map { it.substringAfterLast('/') }.toHashSet()
                val topLevelDirs = lower
                    .mapNotNull { path ->
                        val slash = path.indexOf('/')
                        if (slash > 0) path.substring(0, slash) else null
                    }
                    .toHashSet()
                // Despite the name, this also serves RPG Maker MV layouts: together with either
                // core script it selects rpgmv in the first rule.
                val hasRmmzIndex =
                    ("index.html" in lowerNames || "index.htm" in lowerNames ||
                        lower.matchesAnyPath("index.html", "index.htm", "www/index.html"))
                val hasRmmzCore = lower.matchesAnyPath("js/rmmz_core.js", "www/js/rmmz_core.js")
                val hasRpgCore = lower.matchesAnyPath("js/rpg_core.js", "www/js/rpg_core.js")
                // The rules are tested in this order: rpgmv, tyrano, artemis, krkr, ons, psp,
                // n3ds, winlator, and the first match decides. An index.html with rpg_core.js
                // therefore gives rpgmv even when tyrano folders are present too.
                engine = when {
                    hasRmmzIndex && (hasRmmzCore || hasRpgCore) -> "rpgmv"

                    lowerNames.any { it.endsWith(".rmmzproject") } &&
                        (topLevelDirs.contains("www") || hasRmmzIndex || hasRmmzCore) -> "rpgmv"

                    lowerNames.any { it.endsWith(".rpgproject") } &&
                        (topLevelDirs.contains("www") || hasRmmzIndex || hasRpgCore) -> "rpgmv"

                    // && binds tighter than ||, so app.asar anywhere, or resources/app.asar, gives
                    // tyrano even without index.html; the tyrano folders, files and data/scenario
                    // paths only count together with an index file.
                    hasRmmzIndex &&
                        (topLevelDirs.contains("tyrano") ||
                            lower.any { it.startsWith("tyrano/") || it.contains("/tyrano/") } ||
                            lowerNames.contains("tyrano.css") ||
                            lowerNames.contains("tyrano.base.js") ||
                            lowerNames.contains("tyrano.js") ||
                            lower.any {
                                it == "data/scenario" ||
                                    it.startsWith("data/scenario/") ||
                                    it.endsWith("/data/scenario") ||
                                    it.contains("/data/scenario/")
                            }) ||
                        lowerNames.contains("app.asar") ||
                        lower.matchesAnyPath("resources/app.asar") -> "tyrano"

                    lower.matchesAnyPath("resources/app/index.html") &&
                        (lower.any { it.startsWith("resources/app/tyrano/") } ||
                            lower.any { it.startsWith("resources/app/data/") }) -> "tyrano"

                    "system.ini" in lowerNames ||
                        "root.pfs" in lowerNames || lowerNames.any { it.matches(Regex("""root\.pfs\.\d+""")) } ||
                        lowerNames.any { it.endsWith(".pfs") || it.matches(Regex(""".*\.pfs\.\d+""")) } ||
                        lower.matchesAnyPath("system/first.iet") ||
                        lower.any { it.endsWith("/system/first.iet") } ||
                        lower.any { (it.startsWith("system/") || it.contains("/system/")) && it.endsWith(".iet") } -> "artemis"

                    ("data" in topLevelDirs &&
                        (lowerNames.any { it.endsWith(".xp3") } || "startup.tjs" in lowerNames ||
                            "patch.tjs" in lowerNames || lowerNames.any { it.endsWith(".ks") } ||
                            lower.any {
                                it.startsWith("data/") &&
                                    (it.endsWith(".xp3") || it.endsWith(".ks") || it.endsWith(".tjs"))
                            })) ||
                        lowerNames.any { it.endsWith(".xp3") } ||
                        "startup.tjs" in lowerNames -> "krkr"

                    lowerNames.any { it in setOf("0.txt", "00.txt", "nscr_sec.dat", "nscript.dat", "nscript.___", "onscript.nt2", "onscript.nt3") } ||
                        lower.any {
                            it.endsWith("/0.txt") || it.endsWith("/00.txt")
                        } ||
                        lowerNames.any { it.endsWith(".nsa") || it.endsWith(".sar") } -> "ons"

                    // Extension lists from GameLibraryScanner are compared with a leading dot, so
                    // "iso" matches "game.iso".
                    lowerNames.any { name -> GameLibraryScanner.pspExtensions.any { name.endsWith(".$it") } } -> "psp"
                    lowerNames.any { name -> GameLibraryScanner.n3dsExtensions.any { name.endsWith(".$it") } } -> "n3ds"
                    lowerNames.any { it.endsWith(".desktop") } -> "winlator"
                    else -> null
                }
                if (engine != null) break
            }
        }
        EngineFileLog.writeInfo(
            "ArchiveExtractor",
            "peekGameEngine: archive=${file.name}, format=$fmt, entries=${paths.size}, engine=$engine"
        )
        return mapOf(
            "engine" to engine,
            "entryCount" to paths.size,
            "format" to fmt
        )
    }

    /**
     * Picks the folder to extract into. If the probe says no container is needed, it returns
     * outParentDir itself with createdContainer false; otherwise it builds a folder named after
     * the archive and makes it unique.
     */
    fun resolveExtractRoot(
        file: File,
        outParentDir: File,
        password: String?,
        fmt: String
    ): ExtractRoot {
        // A probe failure other than a wrong password leads to a container, which keeps the
        // archive's contents out of outParentDir when the layout is unknown.
        val needsContainer = runCatching {
            probeNeedsContainer(file, password, fmt)
        }.getOrElse { t ->
            if (t.isWrongPasswordError(password)) {
                throw WrongPasswordException()
            }
            EngineFileLog.warn("ArchiveExtractor", "Layout probe failed, safe container=true: ${t.message}")
            true
        }
        EngineFileLog.writeInfo(
            "ArchiveExtractor",
            "resolveExtractRoot: archive=${file.name}, format=$fmt, needsContainer=$needsContainer, outParent=${outParentDir.absolutePath}"
        )
        if (!needsContainer) {
            return ExtractRoot(outParentDir, false)
        }
        val originalName = file.name
        // Derives the folder name. For example, "game.apk.1" loses ".1" and then ".apk" to become
        // "game"; "data.zip.001" loses ".001" and then ".zip" to become "data"; "x.tar.lz4"
        // becomes "x" because ".tar.lz4" is checked before ".lz4". Only the first matching
        // extension in the list is removed.
        var rawName = originalName.replace(
            Regex("^(.+\\.apk)\\.\\d+$", RegexOption.IGNORE_CASE),
            "$1"
        )
        if (rawName.matches(Regex(".*\\.\\d{3}$", RegexOption.IGNORE_CASE)) && !rawName.lowercase().endsWith(".apk")) {
            rawName = rawName.substringBeforeLast(".")
        }
        for (ext in listOf(".tar.lz4", ".lz4", ".apks", ".xapk", ".apk", ".zip", ".7z", ".rar")) {
            if (rawName.endsWith(ext, ignoreCase = true)) {
                rawName = rawName.substring(0, rawName.length - ext.length)
                break
            }
        }
        // Characters that Windows file names forbid become underscores; trailing dots are trimmed;
        // a name that ends up blank, such as "..", becomes "extracted".
        val safeName = rawName.ifEmpty { originalName }.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        val folderName = safeName.trim().trimEnd('.')
            .ifBlank { "extracted" }
        var targetDir = File(outParentDir, folderName)
        // An existing folder that is not empty is skipped with _2, _3 and so on until a missing or
        // empty one turns up; an empty folder that already exists is reused as it is.
        if (targetDir.exists() && !targetDir.isEmptyDirectory()) {
            var idx = 2
            while (true) {
                targetDir = File(outParentDir, "${folderName}_$idx")
                if (!targetDir.exists() || targetDir.isEmptyDirectory()) {
                    break
                }
                idx++
            }
        }
        val didCreate = !targetDir.exists()
        targetDir.mkdirs()
        EngineFileLog.writeInfo(
            "ArchiveExtractor",
            "Create archive-named folder → ${targetDir.absolutePath}"
        )
        // The container counts as created when it was made here or is empty, so
        // cleanupEmptyContainer may remove it again if extraction leaves it empty.
        return ExtractRoot(targetDir, didCreate || targetDir.isEmptyDirectory())
    }

    // Returns the child only when it resolves inside dir.
    fun sanitizeOutput(dir: File, name: String): File? {
        // Both paths are canonical, so "../x" and symbolic links are judged by where they really
        // lead. The separator is appended so that "/out/dir2" does not pass as a child of
        // "/out/dir"; a name that resolves to dir itself returns dir. An error while resolving
        // gives null.
        return try {
            val target = File(dir, name)
            val targetPath = target.canonicalPath
            val dirPath = dir.canonicalPath
            if (!targetPath.startsWith(dirPath + File.separator) && targetPath != dirPath) {
                null
            } else {
                target
            }
        } catch (t: Throwable) {
            EngineFileLog.warn("ArchiveExtractor", "sanitizeOutput failed: $name, ${t.message}")
            null
        }
    }

    /**
     * Lists entry paths without extracting: 7z through JBinding, rar through UnRAR, zip through
     * java.util.zip, and an empty list for any other format. Entries are normalized the same way
     * in each branch: slashes unified, one leading slash removed, blank entries skipped, folders
     * given a trailing slash, at most 50,000 paths. The cancel flag is checked before each entry.
     */
    fun listEntries(file: File, password: String?, fmt: String): List<String> {
        return when (fmt.lowercase()) {
            "7z" -> file.list7zEntries(password)
            "rar" -> {
                throwIfCancelled()
                val rarFile = RarFile(file.absolutePath)
                if (!password.isNullOrEmpty()) {
                    rarFile.setPassword(password)
                }
                val result = ArrayList<String>(64)
                for (entry in rarFile.getEntries(UnrarCallbackHandler(1))) {
                    throwIfCancelled()
                    // Stops once 50,000 paths have been added; skipped blank entries do not count
                    // toward the cap.
                    if (result.size >= 50_000) break
                    val normalized = entry.name.replace('\\', '/').trim().removePrefix("/")
                    if (normalized.isEmpty()) continue
                    val entryPath = normalized.trimEnd('/')
                    if (entryPath.isEmpty()) continue
                    val display = if (entry.isDirectory || normalized.endsWith('/')) "$entryPath/" else entryPath
                    result.add(display)
                }
                result
            }

            "zip" -> {
                throwIfCancelled()
                val result = ArrayList<String>(64)
                // use closes the ZipFile on both normal exit and exceptions. count only grows for
                // added paths, so the cap matches the rar branch.
                ZipFile(file).use { zip ->
                    val entries = zip.entries()
                    var count = 0
                    while (entries.hasMoreElements() && count < 50_000) {
                        throwIfCancelled()
                        val entry = entries.nextElement()
                        val normalized = entry.name.replace('\\', '/').trim().removePrefix("/")
                        if (normalized.isEmpty()) {
                            continue
                        }
                        val entryPath = normalized.trimEnd('/')
                        if (entryPath.isEmpty()) {
                            continue
                        }
                        val display = if (entry.isDirectory || normalized.endsWith('/')) "$entryPath/" else entryPath
                        result.add(display)
                        count++
                    }
                }
                result
            }

            else -> emptyList()
        }
    }

    /**
     * Only the first 50,000 item indices are read, so skipped blank items still use up part of the
     * cap; the initial capacity is limited to 4096. A folder is detected from IS_FOLDER, or from a
     * trailing slash when that property is not a Boolean.
     */
    private fun File.list7zEntries(password: String?): List<String> {
        val opened = open7zArchive(this, password)
        try {
            val archive = opened.inArchive
            val total = archive.numberOfItems.coerceAtMost(50_000)
            val result = ArrayList<String>(total.coerceAtMost(4096))
            for (i in 0 until total) {
                throwIfCancelled()
                val rawPath = archive.getStringProperty(i, PropID.PATH)
                    ?.replace('\\', '/')
                    ?.trim()
                    ?.removePrefix("/")
                if (rawPath == null || rawPath.isBlank()) {
                    continue
                }
                val isDir = archive.getProperty(i, PropID.IS_FOLDER) as? Boolean ?: rawPath.endsWith('/')
                val entryPath = rawPath.trimEnd('/')
                if (entryPath.isEmpty()) {
                    continue
                }
                result.add(if (isDir) "$entryPath/" else entryPath)
            }
            return result
        } finally {
            opened.close()
        }
    }

    /**
     * An unknown format returns the input path without extracting. The inner archive of an lz4
     * file is extracted too only with extractToFinalLayer.
     */
    suspend fun runOnIoContext(
        filePath: String,
        outputPath: String,
        password: String?,
        extractToFinalLayer: Boolean
    ): String {
        // outParentDir is created first so every branch can write into it. An lz4 file is unpacked
        // straight into outParentDir without resolveExtractRoot; every other format gets a root
        // from resolveExtractRoot, and that root is cleaned up if extraction throws, before the
        // error is rethrown.
        return withContext(Dispatchers.IO) {
            val file = File(filePath)
            val outParentDir = File(outputPath)
            outParentDir.mkdirs()
            val fmt = ArchiveFiles.getArchiveFormat(filePath) ?: return@withContext file.absolutePath
            val resultPath = if (fmt == "lz4") {
                val inner = extractLz4(this@ArchiveExtractor, file, outParentDir)
                if (extractToFinalLayer) extractFinalLayer(this@ArchiveExtractor, File(inner), outParentDir, password) else inner
            } else {
                val root = resolveExtractRoot(file, outParentDir, password, fmt)
                try {
                    extractWithSevenZipOrFallback(file, root.dir, password, fmt)
                } catch (t: Throwable) {
                    cleanupEmptyContainer(root)
                    throw t
                }
                root.dir.absolutePath
            }
            resultPath
        }
    }

    companion object {
        /**
         * Only ".7z.001" counts, in any letter case; later parts such as ".7z.002" do not, so
         * splits are always opened from their first part.
         */
        private fun String.isSevenZipSplitPart(): Boolean {
            return lowercase().endsWith(".7z.001")
        }

        /**
         * The receiver is a System.nanoTime() start value; a difference of 2,500,000,000 ns gives
         * 2500 ms.
         */
        @JvmStatic
        fun Long.elapsedMs(): Long {
            return (System.nanoTime() - this) / 1_000_000L
        }

        /**
         * False for a missing path or a regular file; a directory whose listing fails (null)
         * counts as empty.
         */
        private fun File.isEmptyDirectory(): Boolean {
            if (isDirectory) {
                val children = listFiles()
                if (children == null || children.isEmpty()) {
                    return true
                }
            }
            return false
        }

        /**
         * Extensions read only by auditExtractedFiles when it decides whether a zero-byte output
         * file is suspicious.
         */
        private val archiveFormatAllowlist = setOf(
            "xp3",
            "tjs",
            "ks",
            "pfs",
            "nsa",
            "ns2",
            "sar",
            "dat",
            "png",
            "jpg",
            "jpeg",
            "webp",
            "ogg",
            "wav",
            "mp3",
            "mp4",
            "webm",
            "ttf",
            "otf",
            "json",
            "js",
            "html",
            "txt",
            "ini",
            "exe",
            "dll",
            "so",
            "apk"
        )

        /**
         * Unpacks an archive that another extraction produced, as runOnIoContext does with an lz4
         * result. Anything that is not an existing zip, 7z or rar file is returned unchanged. On
         * success the inner archive is deleted and the new folder returned; on failure the
         * container is cleaned up, the inner archive stays, and the error is rethrown.
         */
        @JvmStatic
        fun extractFinalLayer(
            engine: ArchiveExtractor,
            file: File,
            outParentDir: File,
            password: String?
        ): String {
            if (!file.exists() || !file.isFile) {
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "Final-layer skipped: inner output is not a file: ${file.absolutePath}"
                )
                return file.absolutePath
            }
            val fmt = ArchiveFiles.getArchiveFormat(file.absolutePath)
            if (fmt == null || fmt !in setOf("zip", "7z", "rar")) {
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "Final-layer skipped: unsupported inner format=${fmt ?: "unknown"}, file=${file.name}"
                )
                return file.absolutePath
            }
            val root = engine.resolveExtractRoot(file, outParentDir, password, fmt)
            val outDir = root.dir
            val start = System.nanoTime()
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "Final-layer extract: inner=${file.name}, format=$fmt, out=${outDir.absolutePath}"
            )
            try {
                engine.extractWithSevenZipOrFallback(file, outDir, password, fmt)
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "Final-layer extract success: inner=${file.name}, elapsedMs=${start.elapsedMs()}"
                )
                if (file.delete()) {
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "Final-layer intermediate archive deleted: ${file.absolutePath}"
                    )
                }
                return outDir.absolutePath
            } catch (t: Throwable) {
                EngineFileLog.errorWithTrace(
                    "ArchiveExtractor",
                    "Final-layer extract failed: inner=${file.absolutePath}, elapsedMs=${start.elapsedMs()}",
                    t
                )
                cleanupEmptyContainer(root)
                throw t
            }
        }

        /**
         * Names ending in .tar.lz4 go straight to the Java frame decoder; other lz4 files try
         * libarchive's raw mode first and fall back to the Java decoder on any failure except a
         * cancel. The Java path writes one file named after the archive without its last
         * extension, so "data.tar.lz4" becomes "data.tar" and "x.lz4" becomes "x".
         */
        @JvmStatic
        fun extractLz4(engine: ArchiveExtractor, file: File, outDir: File): String {
            if (!file.name.endsWith(".tar.lz4", ignoreCase = true)) {
                try {
                    engine.throwIfCancelled()
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "Extract LZ4 with native libarchive raw: ${file.absolutePath} -> ${outDir.absolutePath}"
                    )
                    val result = app.archive2.ArchiveExtractor(TransformFunction(20)).extractLz4Raw(
                        file,
                        outDir,
                        ProgressForwarder(engine, 0),
                        CancelProbe(engine, 4)
                    )
                    val output = result.outputPath
                    EngineFileLog.writeInfo(
                        "ArchiveExtractor",
                        "Native LZ4 extract completed: files=1, output=$output, elapsedMs=${result.elapsedMs}"
                    )
                    auditExtractedFiles(outDir, engine = "libarchive/LZ4-raw", archiveName = file.name)
                    return output
                } catch (_: ExtractionCancelledException) {
                    throw CancellationException("用户取消解压")
                } catch (t: Throwable) {
                    EngineFileLog.errorWithTrace(
                        "ArchiveExtractor",
                        "Native LZ4 extract failed, fallback to Java frame: ${file.absolutePath}",
                        t
                    )
                }
            }
            try {
                engine.throwIfCancelled()
                EngineFileLog.writeInfo(
                    "ArchiveExtractor",
                    "Extract LZ4 with Java frame fallback: ${file.absolutePath} -> ${outDir.absolutePath}"
                )
                outDir.mkdirs()
                // The flag is checked once here; copyTo does not poll it, so a cancel during the
                // copy takes effect only after the copy ends.
                if (engine.cancelled) {
                    throw FrameExtractionCancelledException("Extraction cancelled")
                }
                return FileInputStream(file).use { input ->
                    val frameInput = org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream(input)
                    val outFile = File(outDir, file.name.substringBeforeLast('.'))
                    outFile.outputStream().use { output -> frameInput.copyTo(output) }
                    outFile.absolutePath
                }
            } catch (_: FrameExtractionCancelledException) {
                throw CancellationException("用户取消解压")
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                EngineFileLog.errorWithTrace("ArchiveExtractor", "LZ4 frame extract failed: ${file.absolutePath}", t)
                // Any decode error becomes a SevenZipException with a user-facing message, the
                // cause's message if it has one.
                throw SevenZipException("LZ4 解压失败：" + (t.message ?: "文件可能不是标准 LZ4 frame，或已损坏"))
            }
        }

        /**
         * Breadth-first walk that stops after 5000 visited entries, files and folders together.
         * Among the files seen it picks the newest by lastModified; with >=, a tie goes to the
         * later one visited. The path is returned relative to root.
         */
        private fun scanLatestFile(root: File): ProgressSnapshot {
            if (!root.isDirectory) return ProgressSnapshot(0, "")
            var count = 0
            var latestTime = Long.MIN_VALUE
            var latestRelative = ""
            val queue = ArrayDeque<File>()
            queue.addLast(root)
            var nodes = 0
            val maxNodes = 5000
            while (queue.isNotEmpty() && nodes < maxNodes) {
                // A folder whose listing fails is skipped without ending the walk.
                val entries = queue.removeFirst().listFiles() ?: continue
                for (entry in entries) {
                    nodes++
                    if (entry.isFile) {
                        count++
                        val mod = entry.lastModified()
                        if (mod >= latestTime) {
                            latestRelative =
                                entry.absolutePath.removePrefix(root.absolutePath).trimStart('/', '\\')
                            latestTime = mod
                        }
                    } else if (entry.isDirectory) {
                        queue.addLast(entry)
                    }
                }
            }
            return ProgressSnapshot(count, latestRelative)
        }

        /**
         * Breadth-first search that returns on the first regular file and gives up after 128
         * visited entries, so a tree whose first 128 entries are all folders reports false.
         */
        private fun containsAnyFile(dir: File): Boolean {
            if (!dir.isDirectory) return false
            val queue = ArrayDeque<File>()
            queue.addLast(dir)
            var nodes = 0
            val maxNodes = 128
            while (queue.isNotEmpty() && nodes < maxNodes) {
                val entries = queue.removeFirst().listFiles() ?: continue
                for (entry in entries) {
                    nodes++
                    if (entry.isFile && entry.length() >= 0) {
                        return true
                    }
                    if (entry.isDirectory) {
                        queue.addLast(entry)
                    }
                    if (nodes >= maxNodes) break
                }
            }
            return false
        }

        /**
         * Walks the whole output and logs counts of files, folders and bytes. Zero-byte files are
         * listed one by one up to 40, with one line for the rest; for example, 45 empty files give
         * 40 lines and "…and 5 more". A zero-byte file counts as suspicious when its extension is
         * in archiveFormatAllowlist or its name contains a dot.
         */
        private fun auditExtractedFiles(
            outDir: File,
            engine: String,
            archiveName: String
        ) {
            if (!outDir.isDirectory) {
                EngineFileLog.warn(
                    "ArchiveExtractor",
                    "audit skipped: outDir missing engine=$engine archive=$archiveName path=${outDir.absolutePath}"
                )
                return
            }
            val emptyFiles = ArrayList<File>()
            var fileCount = 0
            var dirCount = 0
            var totalBytes = 0L
            var suspiciousEmpty = 0
            fun walk(dir: File) {
                // A folder whose listing fails is skipped; counting goes on for the rest of the
                // tree.
                val entries = dir.listFiles() ?: return
                for (entry in entries) {
                    if (entry.isDirectory) {
                        dirCount++
                        walk(entry)
                    } else if (entry.isFile) {
                        fileCount++
                        val size = entry.length()
                        totalBytes += size
                        if (size == 0L) {
                            emptyFiles.add(entry)
                            val ext = entry.extension.lowercase()
                            if (ext in archiveFormatAllowlist || entry.name.contains('.')) {
                                suspiciousEmpty++
                            }
                        }
                    }
                }
            }
            walk(outDir)
            EngineFileLog.writeInfo(
                "ArchiveExtractor",
                "extract audit: engine=$engine, archive=$archiveName, out=${outDir.absolutePath}, " +
                    "files=$fileCount, dirs=$dirCount, totalBytes=$totalBytes, " +
                    "emptyFiles=${emptyFiles.size}, suspiciousEmpty=$suspiciousEmpty"
            )
            if (emptyFiles.isNotEmpty()) {
                emptyFiles.take(40).forEachIndexed { index, file ->
                    val rel = file.absolutePath.removePrefix(outDir.absolutePath)
                        .trimStart('/', '\\')
                    val ext = file.extension.lowercase()
                    EngineFileLog.warn(
                        "ArchiveExtractor",
                        "extract empty[$index]: rel=$rel, ext=$ext, path=${file.absolutePath}"
                    )
                }
                if (emptyFiles.size > 40) {
                    EngineFileLog.warn(
                        "ArchiveExtractor",
                        "extract empty: …and ${emptyFiles.size - 40} more"
                    )
                }
                if (suspiciousEmpty > 0) {
                    EngineFileLog.warn(
                        "ArchiveExtractor",
                        "extract audit WARN: suspiciousEmpty=$suspiciousEmpty engine=$engine archive=$archiveName"
                    )
                }
            }
        }

        /**
         * Acts only on roots marked as created, and deletes the folder only when it is empty, so
         * partial output from a failed extraction is kept for inspection.
         */
        @JvmStatic
        fun cleanupEmptyContainer(root: ExtractRoot) {
            if (!root.createdContainer) return
            val dir = root.dir
            runCatching {
                if (dir.isEmptyDirectory() && dir.deleteRecursively()) {
                    EngineFileLog.writeInfo("ArchiveExtractor", "Cleaned empty extract container after failure: ${dir.absolutePath}")
                }
            }.onFailure { t ->
                EngineFileLog.warn("ArchiveExtractor", "Cleanup extract container failed: ${dir.absolutePath}, ${t.message}")
            }
        }

        /**
         * Looks at this throwable and up to 7 causes for ENOSPC, "no space" or the Chinese phrase.
         * For example, an IOException whose direct cause says "ENOSPC" is found at depth 1 and
         * gives true.
         */
        private fun Throwable.isNoSpaceError(): Boolean {
            var current: Throwable? = this
            var depth = 0
            while (current != null && depth < 8) {
                val msg = current.message?.lowercase().orEmpty()
                if (msg.contains("enospc") ||
                    msg.contains("no space") ||
                    msg.contains("空间不足")
                ) {
                    return true
                }
                current = current.cause
                depth++
            }
            return false
        }

        /**
         * Without a password this is always false, so an encrypted archive opened with no password
         * is never reported as a wrong password by this check.
         */
        private fun Throwable.isWrongPasswordError(password: String?): Boolean {
            if (password.isNullOrEmpty()) return false
            return ArchiveFiles.isPasswordError(this.message)
        }

        /**
         * Only rar is sniffed from the file header; a read failure counts as 0 bytes and falls
         * back to ArchiveFormat.RAR.
         */
        private fun detectArchiveFormat(file: File, fmt: String?): ArchiveFormat? {
            return when (fmt) {
                "zip" -> ArchiveFormat.ZIP
                "7z" -> ArchiveFormat.SEVEN_ZIP
                "rar" -> {
                    // RAR5 signature: "Rar!" 1A 07 01 00
                    val sig = ByteArray(8)
                    val len = runCatching {
                        FileInputStream(file).use { input -> input.read(sig) }
                    }.getOrDefault(0)
                    if (len >= 8 &&
                        sig[0] == 0x52.toByte() &&
                        sig[1] == 0x61.toByte() &&
                        sig[2] == 0x72.toByte() &&
                        sig[3] == 0x21.toByte() &&
                        sig[4] == 0x1A.toByte() &&
                        sig[5] == 0x07.toByte() &&
                        sig[6] == 0x01.toByte() &&
                        sig[7] == 0x00.toByte()
                    ) {
                        ArchiveFormat.RAR5
                    } else {
                        ArchiveFormat.RAR
                    }
                }

                else -> null
            }
        }
    }
}
