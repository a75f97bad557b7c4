// Replaces the background_downloader plugin's task queue (its TaskRunner and holding queue), which
// can't be had: queued tasks wait in pendingQueue and start, one per signal, while fewer than
// maxConcurrent run in all and fewer than kindLimit/nameLimit run for the task's kind and name.
package app.downloader2

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex

class TaskRunner(val maxConcurrent: Int, val kindLimit: Int, val nameLimit: Int) {
    val signals = Channel<Unit>(Channel.UNLIMITED)
    val mutex = Mutex()
    val runningCount = AtomicInteger(0)
    val pendingQueue = ConcurrentLinkedQueue<TaskInfo>()
    val nameCounts = ConcurrentHashMap<String, AtomicInteger>()
    val kindCounts = ConcurrentHashMap<String, AtomicInteger>()
}
