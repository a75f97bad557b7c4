/*
 * Dispatches on scanType to one of several directory scans, walks the file system on the calling
 * dispatcher, and then switches to Dispatchers.Main to pass the results and the
 * MethodChannel.Result to a reporting lambda whose last int argument differs by branch. Types 0, 1
 * and 4 walk through GameLibraryScanner with a depth clamped to 1..5. Type 2 passes maxDepth
 * unclamped to ArchiveFiles, type 3 looks for a single game directory, and other types call
 * scanLibrary. Both secondary constructors ignore their Continuation, and the first one fixes
 * scanType at 3.
 */
package app.archive

import android.util.Log
import io.flutter.plugin.common.MethodChannel
import app.enginelog.EngineFileLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.coroutines.Continuation

class GameScanner(
    private val scanType: Int,
    private val rootPath: String,
    private val maxDepth: Int,
    private val callback: MethodChannel.Result,
) : suspend (CoroutineScope) -> Unit {
    // detectGame's form: (maxDepth, completion, dirPath, result) is scan type 3.
    constructor(maxDepth: Int, completion: Continuation<*>?, rootPath: String, callback: MethodChannel.Result) :
        this(3, rootPath, maxDepth, callback)

    // The scan methods' form: (dirPath, maxDepth, result, completion, scanType).
    constructor(rootPath: String, maxDepth: Int, callback: MethodChannel.Result, completion: Continuation<*>?, scanType: Int) :
        this(scanType, rootPath, maxDepth, callback)

    override suspend fun invoke(scope: CoroutineScope) = scan()

    public suspend fun scan() {
        when (scanType) {
            0 -> {
                val results = ArrayList<Any>()
                val root = File(rootPath)
                if (root.exists() && root.isDirectory()) {
                    // coerceIn(1, 5) turns a maxDepth of 0 or below into 1 and a value of 9 into
                    // 5, so at least one level is always scanned. The walk starts at depth 0.
                    GameLibraryScanner.scanArtemisDirs(root, results, 0, maxDepth.coerceIn(1, 5))
                }
                withContext(Dispatchers.Main, ScanSuspendLambda(callback, results, null, 0) as suspend CoroutineScope.() -> Unit)
            }
            1 -> { // RPGMV
                val results = ArrayList<Any>()
                val root = File(rootPath)
                if (root.exists() && root.isDirectory) {
                    GameLibraryScanner.scanRpgmvDirs(root, results, 0, maxDepth.coerceIn(1, 5))
                }
                // The count is written to both logcat and the engine file log before the reply is
                // posted.
                val msg = "[RPGMV] Found ${results.size} games"
                Log.d("LauncherMain", msg)
                EngineFileLog.writeLine("D", "LauncherMain", msg)
                withContext(Dispatchers.Main, ScanSuspendLambda(callback, results, null, 1) as suspend CoroutineScope.() -> Unit)
            }
            2 -> {
                val results = ArrayList<Any>()
                val root = File(rootPath)
                if (root.exists() && root.isDirectory) {
                    // Unlike the other walking branches, maxDepth is passed here without clamping.
                    ArchiveFiles.collectArchives(root, results, 0, maxDepth)
                }
                withContext(Dispatchers.Main, ScanSuspendLambda(callback, results, null, 2) as suspend CoroutineScope.() -> Unit)
            }
            3 -> {
                // A positive maxDepth selects the breadth-first search. Zero or a negative value
                // checks only the root directory itself.
                val result = if (maxDepth > 0) {
                    // Breadth-first search for the first directory recognized as a game
                    var found: Map<String, Any?>? = null
                    // A blank path gives a null result. The path is trimmed before use, so "
                    // /games/a " is treated as "/games/a".
                    if (!rootPath.isBlank()) {
                        val dir = File(rootPath.trim())
                        if (dir.isDirectory) {
                            // Here maxDepth is positive, so depthLimit falls in 1..5. For example,
                            // maxDepth 2 queues children at depth 1 and grandchildren at depth 2,
                            // but nothing deeper.
                            val depthLimit = maxDepth.coerceIn(0, 5)
                            val deque = ArrayDeque<Pair<File, Int>>()
                            deque.addLast(Pair(dir, 0))
                            while (deque.isNotEmpty()) {
                                val entry = deque.removeFirst()
                                val dirFile = entry.first
                                val currentDepth = entry.second
                                // An unreadable directory is skipped: it is neither checked nor
                                // expanded.
                                val allFiles = dirFile.listFiles() ?: continue
                                // detectGame reuses the listing just fetched, so each directory is
                                // listed once. found is overwritten on every pass, so only a
                                // non-null match stops the loop.
                                found = GameLibraryScanner.detectGame(dirFile, allFiles)
                                if (found != null) break
                                // Children are queued only below depthLimit, so the search goes at most
                                // five levels under the root. Breadth-first order makes the
                                // shallowest match win.
                                if (currentDepth < depthLimit) {
                                    for (child in allFiles) {
                                        if (child.isDirectory) {
                                            val n = child.name
                                            // Hidden directories and "__MACOSX" in any case are
                                            // never descended into.
                                            if (!n.startsWith(".") && !n.equals("__MACOSX", ignoreCase = true)) {
                                                deque.addLast(Pair(child, currentDepth + 1))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // found stays null when no directory matched within the limit or the root is
                    // not a directory.
                    found
                } else {
                    if (!rootPath.isBlank()) {
                        val dir = File(rootPath.trim())
                        if (dir.isDirectory) {
                            val allFiles = dir.listFiles()
                            // A null listing yields a null result instead of calling detectGame.
                            if (allFiles != null) GameLibraryScanner.detectGame(dir, allFiles) else null
                        } else null
                    } else null
                }
                // result may be null and is passed on as is.
                withContext(Dispatchers.Main, MapReportCoroutine(callback, result, null, 0) as suspend CoroutineScope.() -> Unit)
            }
            4 -> {
                val results = ArrayList<Any>()
                val root = File(rootPath)
                if (root.exists() && root.isDirectory) {
                    GameLibraryScanner.scanKrkrDirs(root, results, 0, maxDepth.coerceIn(1, 5))
                }
                withContext(Dispatchers.Main, ScanSuspendLambda(callback, results, null, 3) as suspend CoroutineScope.() -> Unit)
            }
            else -> {
                // Any other scanType passes maxDepth and rootPath unchanged to scanLibrary.
                val results = GameLibraryScanner.scanLibrary(rootPath, maxDepth)
                // No existence check is made before scanLibrary; its return value goes straight to
                // the reporting lambda.
                withContext(Dispatchers.Main, LibraryReportCoroutine(callback as k8.l_2, results, null, 2) as suspend CoroutineScope.() -> Unit)
            }
        }
    }
}
