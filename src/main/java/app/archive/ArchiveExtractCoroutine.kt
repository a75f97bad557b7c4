/*
 * Runs one archive extraction for a Flutter method call while a foreground service keeps the app
 * alive. Formats that ArchiveFiles.canOpen accepts are extracted in-process by ArchiveExtractor;
 * others are sent to a worker through MainActivity.handleBundle, which resumes this coroutine with
 * a result Bundle. Success and each failure kind post a notification and answer resultChannel on
 * the main dispatcher. The final block always clears the activity's worker fields and stops the
 * service, including on cancellation.
 */
package app.archive

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.callback.ExtractProgressCallback
import notifications.ExtractNotifications
import androidx.core.content.ContextCompat
import app.downloader.CancelAction
import app.enginelog.EngineFileLog
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.torrevik.belnevio.ArchiveForegroundService
import org.torrevik.belnevio.MainActivity
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun extractArchiveCoroutine(
    activity: MainActivity,
    archiveName: String,
    archivePath: String,
    outputDir: String,
    password: String?,
    extractToFinalLayer: Boolean,
    progressChannel: MethodChannel,
    resultChannel: MethodChannel.Result
) {
    // Reset before the start intent is sent, so the value seen by the service is not left over
    // from an earlier run.
    ArchiveForegroundService.lastStartTime = 0L
    val intent = Intent(activity, ArchiveForegroundService::class.java)
        .setAction("com.belnevio.archive.fg.START")
        .putExtra("archiveName", archiveName)
    ContextCompat.startForegroundService(activity, intent)
    ArchiveForegroundService.activeTask =
        CancelAction(activity, 7)

    // Starts as the requested directory; it is replaced by the in-process return value or by the
    // worker's reported outputPath.
    var finalOutput = outputDir
    var notificationPosted = false
    // Only whether a password exists is logged, never the password itself.
    val hasPassword = !password.isNullOrEmpty()

    try {
        EngineFileLog.info(
            "BelnevioMain",
            "[Archive] extractArchive: $archivePath -> $outputDir, password=$hasPassword, finalLayer=$extractToFinalLayer"
        )
        val format = ArchiveFiles.getArchiveFormat(archivePath)
        if (ArchiveFiles.hasSupportedExtension(format)) {
            // The probe runs before canOpen, so a stale safety status is refreshed first; the
            // worker-path log then shows the status after this probe.
            if (SevenZipSafety.status != ProbeState.OK) {
                SevenZipSafety.probeNow()
            }
        }
        if (ArchiveFiles.canOpen(format)) {
            EngineFileLog.info("BelnevioMain", "[Archive] extract in-process (7-Zip-JBinding): $archivePath")
            val mainHandler = Handler(Looper.getMainLooper())
            val task = ArchiveExtractor(
                ExtractProgressListener(activity, archiveName, mainHandler, progressChannel)
            )
            // Exposes the running extractor on the activity only while it runs; the inner finally
            // clears it even when extraction throws.
            activity.workerState = task
            try {
                finalOutput = task.runOnIoContext(
                    archivePath,
                    outputDir,
                    password,
                    extractToFinalLayer
                )
            } finally {
                activity.workerState = null
            }
        } else {
            EngineFileLog.info(
                "BelnevioMain",
                "[Archive] extract via worker (format=$format, safety=${SevenZipSafety.status}): $archivePath"
            )
            // The raw continuation is handed to handleBundle; the coroutine resumes with its
            // Bundle, and a resume with an exception is handled by the catch blocks below.
            val resultBundle = suspendCoroutineUninterceptedOrReturn<Bundle> { MainActivity.handleBundle(
                activity,
                Bundle().apply {
                    putString("archivePath", archivePath)
                    putString("outputDir", outputDir)
                    putString("password", password)
                    putBoolean("extractToFinalLayer", extractToFinalLayer)
                },
                ExtractProgressCallback(progressChannel, 2),
                it
            ) }
            // The worker may report a different output path than requested
            resultBundle.getString("outputPath")?.let { finalOutput = it }
        }

        EngineFileLog.info("BelnevioMain", "[Archive] extractArchive success: $finalOutput")
        // The return value is kept so the final block can log that a result notification was
        // posted.
        notificationPosted = MainActivity.showArchiveNotification(activity, archiveName, true, "")
        withContext(
            Dispatchers.Main,
            ArchiveInfoCoroutine(2, null, finalOutput, resultChannel) as suspend CoroutineScope.() -> Unit
        )
    } catch (e: WrongPasswordException) {
        EngineFileLog.error("BelnevioMain", "[Archive] extractArchive wrong password: $archivePath", e)
        notificationPosted = MainActivity.showArchiveNotification(activity, archiveName, false, "密码错误")
        withContext(Dispatchers.Main, ResultReportCoroutine(resultChannel, null, 2) as suspend CoroutineScope.() -> Unit)
    } catch (e: ExtractWorkerException) {
        EngineFileLog.error("BelnevioMain", "[Archive] extractArchive worker error: $archivePath", e)
        // A worker cancellation posts no notification, but the error is still reported back
        // through resultChannel.
        if (e.code != "CANCELLED") {
            notificationPosted = MainActivity.showArchiveNotification(activity, archiveName, false, e.message)
        }
        withContext(Dispatchers.Main, BackgroundTaskCoroutine(resultChannel, e, null, 1) as suspend CoroutineScope.() -> Unit)
    } catch (e: CancellationException) {
        // Cancellation is reported to the caller, also when the calling coroutine itself was
        // cancelled (hence NonCancellable), and then rethrown
        EngineFileLog.info("BelnevioMain", "[Archive] extractArchive cancelled: $archivePath")
        withContext(
            NonCancellable + Dispatchers.Main,
            ResultReportCoroutine(resultChannel, null, 1) as suspend CoroutineScope.() -> Unit
        )
        throw e
    } catch (e: Throwable) {
        // CancellationException is rethrown rather than reported as an extraction failure.
        if (e is CancellationException) {
            throw e
        }
        EngineFileLog.error("BelnevioMain", "[Archive] extractArchive failed: $archivePath", e)
        // Other exception types are also checked for password-error text, so such a failure gets
        // the same fixed password message and is flagged to ErrorReportCoroutine; without a
        // message, the fixed fallback text is used.
        val isWrongPassword = ArchiveFiles.isPasswordError(e.message)
        val message = when {
            isWrongPassword -> "密码错误"
            else -> e.message ?: "解压失败"
        }
        notificationPosted = MainActivity.showArchiveNotification(activity, archiveName, false, message)
        withContext(
            Dispatchers.Main,
            ErrorReportCoroutine(isWrongPassword, resultChannel, e, null) as suspend CoroutineScope.() -> Unit
        )
    } finally {
        // Cleared on every exit path, so no later call sees a worker state or messenger left from
        // this run.
        activity.workerState = null
        activity.workerMessenger = null
        // Runs even when cancellation is rethrown, so the foreground service never outlives the
        // extraction.
        ExtractNotifications.stopArchiveService(activity)
        if (notificationPosted) {
            EngineFileLog.info("BelnevioMain", "[Archive] result notification posted (app in background)")
        }
    }
}
