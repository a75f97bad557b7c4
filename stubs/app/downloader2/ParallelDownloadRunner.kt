// Replaces the background_downloader plugin's runner of a parallel task, which can't be had:
// TaskCallCoroutine kind 12 splits the file into chunks that Dart enqueues as child tasks; Dart
// reports each child's status (chunkStatusUpdate) and progress, and when all are complete their
// files are joined into the task's file.
package app.downloader2

import android.content.Context
import app.downloader.TaskCallCoroutine
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ParallelDownloadRunner(context: Context, task: TaskInfo) : TaskRunner(context, task) {
    val parallelResult = CompletableDeferred<TaskStatus>()
    var chunks: List<Chunk> = listOf()
    var chunksJson = "[]"
    var parallelTotalSize = -1L
    private val chunkStatus = ConcurrentHashMap<String, TaskStatus>()
    private val chunkProgress = ConcurrentHashMap<String, Double>()

    override suspend fun doTask(): Any? {
        val connection = withContext(Dispatchers.IO) { connect(state.task).also { it.responseCode } }
        try {
            TaskCallCoroutine(this, connection, 12)(null)
        } finally {
            connection.disconnect()
        }
        val status = parallelResult.await()
        if (status == TaskStatus.complete) {
            withContext(Dispatchers.IO) { joinChunks() }
        }
        return status
    }

    private fun joinChunks() {
        val destination = File(state.task.filePath(state.context))
        destination.parentFile?.mkdirs()
        destination.outputStream().use { output ->
            for (chunk in chunks.sortedBy { it.fromByte }) {
                val part = File(chunk.task.filePath(state.context))
                part.inputStream().use { it.copyTo(output) }
                part.delete()
            }
        }
    }

    fun extractResponseHeaders(headers: Map<String?, List<String>>) {
        responseHeaders = headers.filterKeys { it != null }.map { (k, v) -> k!! to v.joinToString() }.toMap()
    }

    fun extractContentType(headers: Map<String?, List<String>>) {
        mimeType = headers.entries.firstOrNull { it.key.equals("content-type", true) }?.value?.firstOrNull()
    }

    suspend fun onChildEnqueueFailed(chunk: Chunk) {
        taskException = TaskException(ExceptionType.general, -1, "Could not enqueue chunk ${chunk.task.taskId}")
        parallelResult.complete(TaskStatus.failed)
    }

    fun chunkStatusUpdate(chunkTaskId: String, status: TaskStatus) {
        chunkStatus[chunkTaskId] = status
        when {
            status == TaskStatus.failed || status == TaskStatus.notFound -> {
                taskException = TaskException(ExceptionType.general, -1, "Chunk $chunkTaskId ended as $status")
                parallelResult.complete(TaskStatus.failed)
            }
            chunks.isNotEmpty() && chunks.all { chunkStatus[it.task.taskId] == TaskStatus.complete } ->
                parallelResult.complete(TaskStatus.complete)
        }
    }

    fun chunkProgressUpdate(chunkTaskId: String, progress: Double) {
        chunkProgress[chunkTaskId] = progress
        if (chunks.isNotEmpty()) {
            val done = chunks.sumOf { (chunkProgress[it.task.taskId] ?: 0.0) * (it.toByte - it.fromByte + 1) }
            TaskRepository.processProgressUpdate(state.task, done / parallelTotalSize, prefs, parallelTotalSize, -1.0, -1000L)
        }
    }
}
