/*
 * Dispatches each Flutter method call by name. Long work is launched in the activity's coroutine
 * scope, so onMethodCall returns at once and every answer is sent later from inside the launched
 * coroutine. cancelWorker is the exception: it is answered synchronously. Unknown method names get
 * notImplemented.
 */
package app.archive

import app.downloader.TaskCallCoroutine
import app.enginelog.EngineFileLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.torrevik.belnevio.MainActivity

/**
 * Serves MainActivity's archive_manager channel, each method under the name the code gives its job.
 * The work runs in the activity's scope and is answered on the main thread; extraction progress
 * goes back on the same channel as onExtractProgress.
 */
class ArchiveManagerHandler(
    private val activity: MainActivity,
    private val channel: MethodChannel
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // reply is built for every call, even for branches that answer through result directly.
        val reply = k8.l_2.of(result)
        // path is read once and a missing value becomes "". inspectArchive, peekArchiveEngine and
        // getFreeSpace share it.
        val path = call.argument<String>("path") ?: ""
        when (call.method) {
            "extractArchive" -> {
                // The job name passed on is the file's last path segment. Example:
                // "/sdcard/a/game.zip" gives "game.zip", and an empty archivePath gives "".
                val archivePath = call.argument<String>("archivePath") ?: ""
                activity.scope.launch {
                    extractArchiveCoroutine(
                        activity,
                        File(archivePath).name,
                        archivePath,
                        call.argument<String>("outputDir") ?: "",
                        call.argument<String>("password"),
                        call.argument<Boolean>("extractToFinalLayer") ?: false,
                        channel,
                        reply
                    )
                }
            }
            "cancelWorker" -> {
                // The reply does not wait for the worker to stop; success(null) is sent as soon as
                // the request is passed on.
                activity.cancelWorker()
                result.success(null)
            }
            "inspectArchive" -> activity.scope.launch {
                try {
                    // The inspection runs without progress reporting, inside the coroutine rather
                    // than on the calling thread.
                    val info = ArchiveExtractor(NullProgressListener()).inspectArchive(path)
                    // Flutter results must be answered on the platform thread, so the answer is
                    // switched to Dispatchers.Main.
                    withContext(Dispatchers.Main) { result.success(info) }
                } catch (e: Throwable) {
                    EngineFileLog.errorWithTrace("BelnevioMain", "[Archive] inspectArchive failed: $path", e)
                    // The failure answer is sent under Dispatchers.Main too, through
                    // ArchiveInfoCoroutine. The cast gives it the suspend-lambda type that
                    // withContext expects.
                    withContext(Dispatchers.Main, ArchiveInfoCoroutine(0, null, path, result) as suspend CoroutineScope.() -> Unit)
                }
            }
            "peekArchiveEngine" -> activity.scope.launch {
                // TaskCallCoroutine is invoked directly with the launched scope as its receiver,
                // so it runs inside this coroutine.
                TaskCallCoroutine(path, call.argument<String>("password"), result, 5)(this)
            }
            "getFreeSpace" -> activity.scope.launch { ArchiveScanner(0, path, reply).scan() }
            "scanArchives" -> activity.scope.launch(
                block = GameScanner(call.argument<String>("dirPath") ?: "", call.argument<Int>("maxDepth") ?: 2, reply, null, 2)
            )
            else -> result.notImplemented()
        }
    }
}
