package app.archive

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * kind picks launchAll or scanAndLog, depending on which constructor built the object.
 */
class ArchiveCoroutine : suspend (CoroutineScope) -> Any? {
    // 0 = launchAll path, 1 = scanAndLog path
    private val kind: Int
    private val list: List<String>
    private val mode: Int
    private val names: Any?

    // launchAll constructor
    constructor(
        paths: List<String>,
        scope: Int,
    ) {
        kind = 0
        list = paths
        mode = scope
        names = null
    }

    // scanAndLog constructor
    constructor(
        paths: List<String>,
        scope: Int,
        names: MethodChannel.Result,
    ) {
        kind = 1
        list = paths
        mode = scope
        this.names = names
    }

    // scanLibraries' form: (paths, maxDepth, result, completion).
    constructor(paths: List<String>, scope: Int, names: MethodChannel.Result, completion: Continuation<*>?) : this(paths, scope, names)

    override suspend fun invoke(coroutineScope: CoroutineScope): Any? =
        if (kind == 0) launchAll(coroutineScope) else scanAndLog()

    private suspend fun launchAll(scope: CoroutineScope): Any? {
        // Each path gets its own IO job, so scans run concurrently. awaitAll returns results in
        // list order, fails if any job fails, and an empty list yields an empty result.
        val deferreds = list.map { path ->
            scope.async(Dispatchers.IO) { GameLibraryScanner.scanLibrary(path, mode) }
        }
        return deferreds.awaitAll()
    }

    private suspend fun scanAndLog(): Any? {
        val results = GameLibraryScanner.scanLibraries(list, mode)
        // The scan runs on the caller's dispatcher; only the report switches to Main.
        withContext(
            Dispatchers.Main,
            MapReportCoroutine(names as MethodChannel.Result, results as Map<*, *>, null, 1) as suspend CoroutineScope.() -> Unit
        )
        return Unit
    }
}
