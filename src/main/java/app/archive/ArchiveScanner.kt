package app.archive

import android.os.StatFs
import app.common.Logger2
import app.enginelog.EngineFileLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class ArchiveScanner(
    private val scanType: Int,
    private val path: String,
    private val callback: Logger2,
) {
    public suspend fun scan() {
        when (scanType) {
            0 -> { // Free Space
                try {
                    // A path that is not a directory is measured through its parent; with no
                    // parent, the path itself is used.
                    val dirFile = File(path).let { if (it.isDirectory) it else it.parentFile } ?: File(path)
                    val available = StatFs(dirFile.absolutePath).availableBytes
                    withContext(Dispatchers.Main, SizeReportCoroutine(callback, available, null))
                } catch (e: Throwable) {
                    EngineFileLog.logFailure("LauncherMain", "[Archive] getFreeSpace failed: $path", e)
                    withContext(Dispatchers.Main, ResultReportCoroutine(callback, null, 0))
                }
            }
            else -> { // .xp3 files first, then .exe files, of the directory
                val results = ArrayList<Any>()
                val root = File(path)
                // Only direct children are listed; a missing or unreadable directory still reports
                // an empty list.
                if (root.exists() && root.isDirectory) {
                    val files = root.listFiles()
                    if (files != null) {
                        // Extension matching ignores case; all .xp3 entries come before all .exe
                        // entries.
                        val xp3Files = files.filter { it.isFile && it.name.endsWith(".xp3", ignoreCase = true) }
                            .sortedWith(FileComparator(2))
                        for (f in xp3Files) {
                            results.add(mapOf(Pair("name", f.name), Pair("path", f.absolutePath)))
                        }
                        val exeFiles = files.filter { it.isFile && it.name.endsWith(".exe", ignoreCase = true) }
                            .sortedWith(FileComparator(3))
                        for (f in exeFiles) {
                            results.add(mapOf(Pair("name", f.name), Pair("path", f.absolutePath)))
                        }
                    }
                }
                withContext(Dispatchers.Main, ScanResultsCoroutine(callback, results, null, 4))
            }
        }
    }
}
