/*
 * Picks a job by scanType, does the file-system work on the caller's dispatcher, and then switches
 * to Dispatchers.Main to hand the outcome and the MethodChannel.Result to a reporting lambda. Type
 * 0 measures the bytes available on the volume that holds a path. Any other type lists one
 * directory's .xp3 files and then its .exe files as name/path maps. The secondary constructor
 * ignores its Continuation argument.
 */
package app.archive

import android.os.StatFs
import io.flutter.plugin.common.MethodChannel
import app.enginelog.EngineFileLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.Continuation

class ArchiveScanner(
    private val scanType: Int,
    private val path: String,
    private val callback: MethodChannel.Result,
) : suspend (CoroutineScope) -> Unit {
    // listStartupFiles' form: (scanType, completion, path, result).
    constructor(scanType: Int, completion: Continuation<*>?, path: String, callback: MethodChannel.Result) :
        this(scanType, path, callback)

    /**
     * The instance can be passed wherever a suspend (CoroutineScope) -> Unit block is expected;
     * the scope argument is ignored and all work happens in scan.
     */
    override suspend fun invoke(scope: CoroutineScope) = scan()

    public suspend fun scan() {
        when (scanType) {
            0 -> { // Free Space
                try {
                    // A file path is measured through its parent directory. A name with no parent,
                    // such as a bare "game.xp3", falls back to File(path) itself.
                    val dirFile = File(path).let { if (it.isDirectory) it else it.parentFile } ?: File(path)
                    val available = StatFs(dirFile.absolutePath).availableBytes
                    withContext(Dispatchers.Main, SizeReportCoroutine(callback, available, null) as suspend CoroutineScope.() -> Unit)
                } catch (e: Throwable) {
                    // Any Throwable, such as StatFs rejecting the path, is logged and answered
                    // with null and 0 rather than rethrown, so the caller still gets a reply.
                    EngineFileLog.logFailure("LauncherMain", "[Archive] getFreeSpace failed: $path", e)
                    withContext(Dispatchers.Main, ResultReportCoroutine(callback, null, 0) as suspend CoroutineScope.() -> Unit)
                }
            }
            else -> { // .xp3 files first, then .exe files, of the directory
                val results = ArrayList<Any>()
                val root = File(path)
                if (root.exists() && root.isDirectory) {
                    // listFiles returns null when the directory can't be read; the empty results
                    // list is then still reported below.
                    val files = root.listFiles()
                    if (files != null) {
                        // The extension match ignores case, so "DATA.XP3" counts, and isFile
                        // excludes directories with such names. Each group is sorted on its own,
                        // so every .xp3 entry precedes every .exe entry whatever their names.
                        val xp3Files = files.filter { it.isFile && it.name.endsWith(".xp3", ignoreCase = true) }
                            .sortedWith(FileNameComparator(2) as Comparator<File>)
                        for (f in xp3Files) {
                            results.add(mapOf(Pair("name", f.name), Pair("path", f.absolutePath)))
                        }
                        val exeFiles = files.filter { it.isFile && it.name.endsWith(".exe", ignoreCase = true) }
                            .sortedWith(FileNameComparator(3) as Comparator<File>)
                        for (f in exeFiles) {
                            results.add(mapOf(Pair("name", f.name), Pair("path", f.absolutePath)))
                        }
                    }
                }
                // This runs even when root is missing or not a directory, so the caller always
                // receives a list, possibly empty.
                withContext(Dispatchers.Main, ScanSuspendLambda(callback, results, null, 4) as suspend CoroutineScope.() -> Unit)
            }
        }
    }
}
