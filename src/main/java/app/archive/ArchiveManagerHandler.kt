package app.archive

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
        val reply = k8.l_2.of(result)
        val path = call.argument<String>("path") ?: ""
        when (call.method) {
            "extractArchive" -> {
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
                activity.cancelWorker()
                result.success(null)
            }
            "inspectArchive" -> activity.scope.launch {
                try {
                    val info = ArchiveExtractor(NullProgressListener()).inspectArchive(path)
                    withContext(Dispatchers.Main) { result.success(info) }
                } catch (e: Throwable) {
                    EngineFileLog.errorWithTrace("BelnevioMain", "[Archive] inspectArchive failed: $path", e)
                    withContext(Dispatchers.Main, ArchiveInfoCoroutine(0, null, path, result) as suspend CoroutineScope.() -> Unit)
                }
            }
            // The body of TaskCallCoroutine kind 5.
            "peekArchiveEngine" -> activity.scope.launch {
                try {
                    EngineFileLog.info("BelnevioMain", "[Archive] peekArchiveEngine: $path")
                    val info = ArchiveExtractor(NullProgressListener()).peekGameEngine(path, call.argument<String>("password"))
                    EngineFileLog.info("BelnevioMain", "[Archive] peekArchiveEngine result: $info")
                    withContext(Dispatchers.Main) { result.success(info) }
                } catch (e: Throwable) {
                    EngineFileLog.errorWithTrace("BelnevioMain", "[Archive] peekArchiveEngine failed: $path", e)
                    withContext(Dispatchers.Main) { ArchiveUtils.replyFailure(result, path) }
                }
            }
            "getFreeSpace" -> activity.scope.launch { ArchiveScanner(0, path, reply).scan() }
            // GameScanner's scan type 2.
            "scanArchives" -> activity.scope.launch {
                val results = ArrayList<Any>()
                val root = File(call.argument<String>("dirPath") ?: "")
                if (root.exists() && root.isDirectory) {
                    ArchiveFiles.collectArchives(root, results, 0, call.argument<Int>("maxDepth") ?: 2)
                }
                withContext(Dispatchers.Main, ScanSuspendLambda(reply, results, null, 2) as suspend CoroutineScope.() -> Unit)
            }
            else -> result.notImplemented()
        }
    }
}
