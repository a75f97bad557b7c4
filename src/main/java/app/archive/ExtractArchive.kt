/*
 * Runs one archive extraction and reports the outcome back through a Messenger. `run` logs the
 * request, delegates the work to `ArchiveExtractor`, and sends a success message carrying the
 * output path. On failure it sends an error code chosen from the exception type or its message
 * text. Whatever the outcome, it then clears the service's cancel token and stops its foreground
 * notification.
 */
package app.archive

import android.os.Bundle
import android.os.Messenger
import app.enginelog.EngineFileLog
import org.torrevik.belnevio.ArchiveWorkerService
import java.util.concurrent.CancellationException

class ExtractArchive(
    private val archivePath: String,
    private val outputDir: String,
    private val password: String?,
    private val finalLayer: Boolean,
    private val extractor: ArchiveExtractor,
    private val service: ArchiveWorkerService,
    private val startNanos: Long,
    private val replyMessenger: Messenger
) {

    suspend fun run() {
        try {
            // Only whether a password is present is logged, never its value.
            val passwordState = !password.isNullOrEmpty()
            EngineFileLog.writeInfo(
                "ArchiveWorker",
                "Extract: $archivePath -> $outputDir, password=$passwordState, finalLayer=$finalLayer"
            )

            val outputPath = extractor.runOnIoContext(archivePath, outputDir, password, finalLayer)

            // Elapsed time is measured from `startNanos`, supplied by the caller, so it covers any
            // time before `run` began; for example 2_500_000_000 ns becomes 2500 ms.
            val elapsedMs = (System.nanoTime() - startNanos) / 1_000_000
            EngineFileLog.writeInfo(
                "ArchiveWorker",
                "Extract success: elapsedMs=$elapsedMs, output=$outputPath"
            )

            ArchiveWorkerService.sendMessage(replyMessenger, 102, Bundle().apply {
                putString("outputPath", outputPath)
            })
        } catch (e: WrongPasswordException) {
            val elapsedMs = (System.nanoTime() - startNanos) / 1_000_000
            EngineFileLog.errorWithTrace(
                "ArchiveWorker",
                "Wrong password: elapsedMs=$elapsedMs, archive=$archivePath",
                e
            )
            ArchiveWorkerService.sendError(service, replyMessenger, "WRONG_PASSWORD", "密码错误")
        } catch (e: CancellationException) {
            val elapsedMs = (System.nanoTime() - startNanos) / 1_000_000
            EngineFileLog.writeInfo(
                "ArchiveWorker",
                "Extract cancelled: elapsedMs=$elapsedMs, archive=$archivePath"
            )
            ArchiveWorkerService.sendError(service, replyMessenger, "CANCELLED", "解压已取消")
        } catch (e: Throwable) {
            val elapsedMs = (System.nanoTime() - startNanos) / 1_000_000
            EngineFileLog.errorWithTrace(
                "ArchiveWorker",
                "Extract failed: elapsedMs=$elapsedMs, archive=$archivePath",
                e
            )
            // A null message becomes an empty string, so only `isPasswordError(null)` can match;
            // otherwise it falls to EXTRACT_FAILED with the fallback text.
            val lower = (e.message ?: "").lowercase()
            when {
                // Branches are tested in order: a message such as "ENOSPC (No space left on
                // device)" gives NO_SPACE even if it would also match a later branch.
                lower.contains("enospc") || lower.contains("no space")
                        || lower.contains("not enough space") || lower.contains("空间不足") ->
                    ArchiveWorkerService.sendError(service, replyMessenger, "NO_SPACE", "存储空间不足")
                ArchiveFiles.isPasswordError(e.message) ->
                    ArchiveWorkerService.sendError(service, replyMessenger, "WRONG_PASSWORD", "密码错误")
                lower.contains("no such file") || lower.contains("not found") ->
                    ArchiveWorkerService.sendError(service, replyMessenger, "NOT_FOUND", "找不到压缩包")
                else ->
                    ArchiveWorkerService.sendError(service, replyMessenger, "EXTRACT_FAILED", e.message ?: "解压失败")
            }
        } finally {
            // This runs on success and on every failure, so the service is reset after each
            // extraction.
            service.cancelToken = null
            service.stopForegroundNotification()
        }
    }
}
