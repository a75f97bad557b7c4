/*
 * Runs one of two suspend jobs chosen by the constructor. The extraction path binds
 * ArchiveWorkerService, hands the request Bundle and a Messenger to WorkerServiceConnection, and
 * points the Messenger at WorkerResultHandler on the main looper. It then suspends on a
 * CompletableDeferred shared by both objects, and unbinds once the wait ends. The task path reads
 * a TaskRunner's signals; for each signal, it holds the runner's mutex and starts at most one
 * pending task whose kind and name counts are below their limits.
 */
package app.archive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Messenger
import app.downloader2.TaskInfo
import app.downloader2.TaskRunner
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import org.torrevik.belnevio.ArchiveWorkerService
import org.torrevik.belnevio.MainActivity
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class ExtractCoroutine2 : suspend (CoroutineScope) -> Any? {
    // 0 = runExtract path, 1 = runTasks path
    private val kind: Int
    private val context: Any?
    private val listener: Any?
    private val index: Int
    private val extra: Any?

    // runExtract constructor
    constructor(
        activity: MainActivity,
        listener: (Any?) -> Unit,
        index: Int,
        extra: Bundle,
    ) {
        kind = 0
        context = activity
        this.listener = listener
        this.index = index
        this.extra = extra
    }

    // runTasks constructor
    constructor(runner: TaskRunner) {
        kind = 1
        context = null
        listener = null
        index = 0
        extra = runner
    }

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return if (kind == 0) runExtract() else runTasks()
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun runExtract(): Any? {
        val activity = (context as MainActivity)
        // The handler and the connection get the same start timestamp.
        val startTimeNs = System.nanoTime()
        val workerResult = CompletableDeferred<Bundle>()
        // remoteRef is handed only to the connection as a shared holder, and runExtract never
        // reads it.
        val remoteRef = Ref.ObjectRef<Any?>()
        val handler = WorkerResultHandler(
            (listener as (Any?) -> Unit),
            index,
            activity,
            startTimeNs,
            workerResult,
            Looper.getMainLooper()
        )
        val messenger = Messenger(handler)
        val connection = WorkerServiceConnection(
            workerResult,
            remoteRef,
            index,
            activity,
            startTimeNs,
            (extra as Bundle),
            messenger
        )
        val serviceIntent = Intent(activity, ArchiveWorkerService::class.java)
        val bound = activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
        if (!bound) {
            // A failed bind throws before any await, so no unbind is tried for a connection that
            // was never registered.
            throw ExtractWorkerException("EXTRACT_FAILED", "无法启动解压服务")
        }
        try {
            // Suspends until the handler or the connection completes workerResult with the worker's result
            // Bundle.
            return workerResult.await()
        } finally {
            try {
                // Errors from unbindService are swallowed so they cannot replace the awaited
                // Bundle or the exception await threw.
                activity.unbindService(connection)
            } catch (_: Throwable) {
            }
        }
    }

    private suspend fun runTasks(): Any? {
        val runner = (extra as TaskRunner)
        // Every signal received starts one dispatch pass over the pending queue under the lock.
        for (signal in runner.signals) {
            runner.mutex.withLock {
                val running = runner.runningCount.get()
                val maxConcurrent = runner.maxConcurrent
                val queue = runner.pendingQueue
                val nameMap = runner.nameCounts
                val kindMap = runner.kindCounts
                // running is read once per pass; at or above maxConcurrent the signal is used up
                // and the queue is left as it is until a later signal.
                if (running < maxConcurrent) {
                    val requeue = mutableListOf<TaskInfo>()
                    // Tasks are polled in order; blocked ones go to requeue, and the first
                    // eligible one is started and ends the pass. Example: queue [A (kind at
                    // limit), B, C] starts B, and the queue then holds [C, A].
                    while (!queue.isEmpty()) {
                        val queued = queue.poll() ?: continue
                        val key = queued.spec.kindKey()
                        val nameKey = queued.spec.name
                        // A missing counter counts as zero, so a kind or name seen for the first
                        // time passes any positive limit.
                        val typeCount = kindMap[key]?.get() ?: 0
                        val taskCount = nameMap[nameKey]?.get() ?: 0
                        val typeLimit = runner.kindLimit
                        val taskLimit = runner.nameLimit
                        if (typeCount < typeLimit && taskCount < taskLimit) {
                            runner.runningCount.incrementAndGet()
                            // putIfAbsent creates a counter on first use before the increment. All
                            // counts rise before start, so the next pass under the lock sees this
                            // task.
                            kindMap.putIfAbsent(key, AtomicInteger(0))
                            kindMap[key]?.incrementAndGet()
                            nameMap.putIfAbsent(nameKey, AtomicInteger(0))
                            nameMap[nameKey]?.incrementAndGet()
                            queued.start(0)
                            break
                        }
                        requeue.add(queued)
                    }
                    // Blocked tasks go back after the tasks this pass did not reach.
                    runner.pendingQueue.addAll(requeue)
                }
            }
        }
        return Unit
    }
}
