/*
 * Runs one of two suspend jobs behind a single function value that takes a CoroutineScope, with
 * the job chosen by the constructor used. The two-argument form scans each path in its own IO
 * coroutine and returns their results as a list. The three- and four-argument forms scan all paths
 * in one call, then switch to the main dispatcher to run MapReportCoroutine with the channel
 * result and the resulting map.
 */
package app.archive

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * kind picks launchAll or scanAndReport, depending on which constructor built the object.
 */
class ArchiveCoroutine : suspend (CoroutineScope) -> Any? {
    // 0 = launchAll path, 1 = scanAndReport path
    private val kind: Int
    private val list: List<String>
    private val maxDepth: Int
    private val result: Any?

    // launchAll constructor
    constructor(
        paths: List<String>,
        maxDepth: Int,
    ) {
        kind = 0
        list = paths
        this.maxDepth = maxDepth
        result = null
    }

    // scanAndReport constructor
    constructor(
        paths: List<String>,
        maxDepth: Int,
        result: MethodChannel.Result,
    ) {
        kind = 1
        list = paths
        this.maxDepth = maxDepth
        this.result = result
    }

    // scanLibraries' form: (paths, maxDepth, result, completion).
    constructor(paths: List<String>, maxDepth: Int, result: MethodChannel.Result, completion: Continuation<*>?) : this(paths, maxDepth, result)

    override suspend fun invoke(coroutineScope: CoroutineScope): Any? =
        if (kind == 0) launchAll(coroutineScope) else scanAndReport()

    private suspend fun launchAll(scope: CoroutineScope): Any? {
        val deferreds = list.map { path ->
            scope.async(Dispatchers.IO) { GameLibraryScanner.scanLibrary(path, maxDepth) }
        }
        // awaitAll keeps the order of list, so element i belongs to path i, and it throws if any
        // single scan fails.
        return deferreds.awaitAll()
    }

    private suspend fun scanAndReport(): Any? {
        val results = GameLibraryScanner.scanLibraries(list, maxDepth)
        // The map from scanLibraries must be a Map here, or the cast throws before anything
        // reaches the channel.
        withContext(
            Dispatchers.Main,
            MapReportCoroutine(result as MethodChannel.Result, results as Map<*, *>, null, 1) as suspend CoroutineScope.() -> Unit
        )
        return Unit
    }
}
