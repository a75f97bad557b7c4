// Replaces the background_downloader plugin's task queue and task worker (its TaskRunner, holding
// queue and TaskWorker), which can't be had.
// As holding queue: queued tasks wait in pendingQueue and start, one per signal, while fewer than
// maxConcurrent run in all and fewer than kindLimit/nameLimit run for the task's host and group
// (app.archive.ExtractCoroutine2 runs that loop).
// As worker (made for one task): TaskCallCoroutine kind 14 runs it; doTask fetches the URL into a
// temporary file through StreamCopyTask and moves it to the task's file when complete; it fails
// the task when the file exists and skipExistingFiles is set, or when checkAvailableSpace's
// megabytes would not stay free.
package app.downloader2

import android.content.Context
import android.content.SharedPreferences
import android.os.StatFs
import android.util.Log
import app.archive.BackgroundTaskCoroutine
import app.taskstore.TaskStore
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.read
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

open class TaskRunner(val maxConcurrent: Int, val kindLimit: Int, val nameLimit: Int) : TaskListener() {
    val signals = Channel<Unit>(Channel.UNLIMITED)
    val mutex = Mutex()
    val runningCount = AtomicInteger(0)
    val pendingQueue = ConcurrentLinkedQueue<TaskInfo>()
    val nameCounts = ConcurrentHashMap<String, AtomicInteger>()
    val kindCounts = ConcurrentHashMap<String, AtomicInteger>()

    val queue: Collection<TaskInfo>
        get() = pendingQueue

    fun startDispatching(scope: CoroutineScope) {
        scope.launch { app.archive.ExtractCoroutine2(this@TaskRunner)(this) }
    }

    fun add(task: TaskInfo) {
        pendingQueue.add(task)
        signals.trySend(Unit)
    }

    fun remove(task: TaskInfo) {
        pendingQueue.removeIf { it.taskId == task.taskId }
    }

    /** A task that started from this queue has ended: its counts drop and the next may start. */
    fun taskFinished(task: TaskInfo) {
        if (pendingQueue.any { it.taskId == task.taskId }) {
            remove(task)
            return
        }
        if (runningCount.get() > 0) {
            runningCount.decrementAndGet()
            kindCounts[task.spec.kindKey()]?.decrementAndGet()
            nameCounts[task.spec.name]?.decrementAndGet()
        }
        signals.trySend(Unit)
    }

    /** Takes the queued tasks of the group (every group when null), or with those ids, out of the queue. */
    suspend fun drainQueue(group: String?, taskIds: Collection<String>?): List<TaskInfo> = mutex.withLock {
        val drained = ArrayList<TaskInfo>()
        val iterator = pendingQueue.iterator()
        while (iterator.hasNext()) {
            val task = iterator.next()
            if ((group == null || task.group == group) && (taskIds == null || task.taskId in taskIds)) {
                iterator.remove()
                drained.add(task)
            }
        }
        drained
    }

    /** Queued tasks the store still holds go back in the queue, each with its signal; the others are dropped. */
    suspend fun rescheduleAll(context: Context, prefs: SharedPreferences?): List<TaskInfo> {
        val stored = TaskRepository.prefsLock.read { TaskStore.getTaskMap(prefs ?: TaskStore.getSharedPreferences(context)) }
        return drainQueue(null, null).filter { it.taskId in stored }.onEach { add(it) }
    }

    // ---- the worker ----

    lateinit var state: TaskState
    lateinit var prefs: SharedPreferences
    var resumeIndex = -1
    var useResumeData = false
    var isResume = false
    var started = false
    var taskException: TaskException? = null
    var responseBody: String? = null
    var responseStatusCode: Int? = null
    var responseHeaders: Map<String, String>? = null
    var mimeType: String? = null

    @Volatile
    private var finished = false
    @Volatile
    private var bytesTotal = 0L
    private var startByte = 0L
    private var expectedSize = -1L

    constructor(context: Context, task: TaskInfo) : this(1, 1, 1) {
        state = TaskState(context, task)
        prefs = TaskStore.getSharedPreferences(context)
    }

    /** Resuming needs the partial file to hold exactly the bytes before the required start. */
    fun determineIfResume(): Boolean {
        val data = state.resumeData ?: return false
        if (!useResumeData) {
            return false
        }
        val partial = File(data.data)
        return partial.exists() && partial.length() == data.requiredStartByte
    }

    /** Posts progress while the task runs, at most every half second. */
    suspend fun monitorTask() {
        var posted = -1L
        while (!finished) {
            delay(500)
            val bytes = bytesTotal
            if (!finished && bytes != posted && expectedSize > 0) {
                posted = bytes
                // Network speed and time remaining always go out as unknown (-1.0 and -1000) in
                // this stub, while the plugin's worker works them out from the bytes moved as the
                // task runs.
                TaskRepository.processProgressUpdate(state.task, (startByte + bytes).toDouble() / expectedSize, prefs, expectedSize, -1.0, -1000L)
            }
        }
    }

    open suspend fun doTask(): Any? = withContext(Dispatchers.IO) {
        started = true
        if (TaskRepository.config(prefs, "skipExistingFiles") == true && File(state.task.filePath(state.context)).exists()) {
            taskException = TaskException(ExceptionType.fileSystem, -1, "File exists and skipExistingFiles is set")
            return@withContext TaskStatus.failed
        }
        val connection = connect(state.task)
        try {
            val code = connection.responseCode
            responseStatusCode = code
            if (code !in 200..206) {
                val body = responseContent(connection)
                taskException = TaskException(ExceptionType.httpResponse, code, if (!body.isNullOrEmpty()) body else connection.responseMessage ?: "")
                if (code == 404) {
                    responseBody = body
                    return@withContext TaskStatus.notFound
                }
                return@withContext TaskStatus.failed
            }
            if (app.util.FileNameUtils.splitExtension(state.task.filename).first in listOf(null, "?")) {
                state.task = state.task.withSuggestedFilename(state.context, connection.headerFields, true)
            }
            mimeType = connection.contentType
            val resumed = isResume && code == 206
            startByte = if (resumed) state.resumeData!!.requiredStartByte else 0L
            val length = connection.contentLengthLong
            expectedSize = if (length >= 0) startByte + length else -1L
            // checkAvailableSpace: the megabytes that are to stay free once the file is stored.
            val minFreeMb = TaskRepository.config(prefs, "checkAvailableSpace") as? Number
            val directory = File(state.task.filePath(state.context)).parentFile
            if (minFreeMb != null && length > 0 && directory != null && StatFs(directory.path).availableBytes - length < minFreeMb.toLong() shl 20) {
                taskException = TaskException(ExceptionType.fileSystem, -1, "Insufficient space to store the file")
                return@withContext TaskStatus.failed
            }
            val temp = if (resumed) File(state.resumeData!!.data) else
                File(state.context.cacheDir, "com.bbflight.background_downloader" + abs(Random.nextInt()))
            val status = FileOutputStream(temp, resumed).use { output ->
                connection.inputStream.use { input ->
                    StreamCopyTask(state.task, this@TaskRunner, input, ByteArray(8192), kotlin.jvm.internal.Ref.IntRef(), output, expectedSize)
                        .invokeSuspend(this)
                }
            }
            when (status) {
                TaskStatus.complete -> {
                    val destination = File(state.task.filePath(state.context))
                    destination.parentFile?.mkdirs()
                    if (!temp.renameTo(destination)) {
                        temp.copyTo(destination, true)
                        temp.delete()
                    }
                }
                TaskStatus.paused -> {
                    val resumeData = ResumeTask(state.task, temp.path, temp.length())
                    state.resumeData = resumeData
                    TaskRepository.processResumeData(resumeData, prefs)
                }
                else -> temp.delete()
            }
            status
        } finally {
            connection.disconnect()
        }
    }

    /** Opens the task's connection through the configured proxy (BackgroundTaskCoroutine kind 8), if any. */
    protected suspend fun connect(task: TaskInfo): HttpURLConnection {
        val proxyAddress = TaskRepository.config(prefs, "proxyAddress") as String?
        val proxyPort = TaskRepository.config(prefs, "proxyPort") as Number?
        val proxy = if (proxyAddress != null && proxyPort != null) Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyAddress, proxyPort.toInt())) else null
        val connection = TaskRepository.io(BackgroundTaskCoroutine(URL(task.url), proxy, null, 8)) as HttpURLConnection
        // Dart gives the timeout in seconds, as an int.
        val timeout = ((TaskRepository.config(prefs, "requestTimeout") as Number?)?.toLong() ?: 60L) * 1000
        connection.connectTimeout = timeout.toInt()
        connection.readTimeout = timeout.toInt()
        connection.requestMethod = task.httpRequestMethod
        for ((name, value) in task.headers) {
            connection.setRequestProperty(name, value)
        }
        if (isResume) {
            connection.setRequestProperty("Range", "bytes=${state.resumeData!!.requiredStartByte}-")
        }
        return connection
    }

    override fun onBytes(count: Int) {
        bytesTotal += count
    }

    override fun onFailure(e: Exception) {
        handleException(e)
    }

    fun handleException(e: Exception) {
        if (taskException == null) {
            taskException = TaskException(if (e is java.io.IOException) ExceptionType.connection else ExceptionType.general, -1, e.toString())
        }
    }

    /** Posts the final progress value and status (progress -1 failed, -2 canceled, -3 not found, -5 paused). */
    open suspend fun processFinalStatus(status: Any?) {
        finished = true
        val taskStatus = status as TaskStatus
        val task = state.task
        // Failed is posted as final in this stub, while the plugin's worker first retries a task
        // that still has retries left and posts waitingToRetry instead.
        val progress = when (taskStatus) {
            TaskStatus.complete -> 1.0
            TaskStatus.canceled -> -2.0
            TaskStatus.notFound -> -3.0
            TaskStatus.paused -> -5.0
            else -> -1.0
        }
        TaskRepository.processProgressUpdate(task, progress, prefs, expectedSize, -1.0, -1000L)
        TaskRepository.processStatusUpdate(task, taskStatus, prefs,
            if (taskStatus == TaskStatus.failed || taskStatus == TaskStatus.notFound) taskException else null,
            responseBody, responseHeaders, responseStatusCode, context = state.context)
        state.updateNotification(task, taskStatus)
        TaskRepository.taskRunnerFinished(task.taskId)
        Log.i("TaskRunner", "Task ${task.taskId} ended as $taskStatus")
    }

    companion object {
        /** One dispatch step: the dispatcher (ExtractCoroutine2) starts at most one task per signal. */
        @JvmStatic
        suspend fun runStep(runner: TaskRunner) = runner.signals.send(Unit)

        /** The task made ready to run under the queue's lock: its directory exists. */
        @JvmStatic
        suspend fun prepare(runner: TaskRunner, task: TaskInfo): TaskInfo =
            runner.mutex.withLock { TaskStore.prepareTask(runner.state.context, task) }

        /** The response body (or error body) as text, or null when there is none. */
        fun responseContent(connection: HttpURLConnection): String? = runCatching {
            (connection.errorStream ?: connection.inputStream).use { it.readBytes().toString(Charsets.UTF_8) }
        }.getOrNull()
    }
}
