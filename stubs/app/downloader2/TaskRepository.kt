// Replaces the background_downloader plugin (its plugin class and task bookkeeping), which can't
// be had: it serves the plugin's method channel through TaskCallCoroutine kind 10, runs each task
// in a coroutine (TaskCallCoroutine kind 14, where the plugin uses WorkManager), and posts status
// and progress updates on the background channel, storing those Dart did not take.
package app.downloader2

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import app.archive.BackgroundTaskCoroutine
import app.archive.ExtractCoroutine
import app.downloader.TaskCallCoroutine
import app.taskstore.TaskStore
import app.worker.TaskHelpers
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class TaskRepository : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener {
    @JvmField
    var channel: MethodChannel? = null

    /** The activity that asks the user for permissions, while one is attached. */
    private var activity: Activity? = null
    private var permissionAnswer: CompletableDeferred<Int>? = null

    lateinit var applicationContext: Context

    val target: MethodChannel?
        get() = channel

    val defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "com.bbflight.background_downloader").also { it.setMethodCallHandler(this) }
        backgroundChannel = MethodChannel(binding.binaryMessenger, "com.bbflight.background_downloader.background")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        CoroutineScope(Dispatchers.Main.immediate).launch { TaskCallCoroutine(call, this@TaskRepository, result, 10)(this) }
    }

    /** A tap on a task's notification opens the activity with the task's id; Dart is told of it. */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addRequestPermissionsResultListener(this)
        val intent = binding.activity.intent ?: return
        if (intent.action == NOTIFICATION_TAP) {
            val taskId = intent.getStringExtra("taskId") ?: return
            aa.b0_2.q(CoroutineScope(Dispatchers.Main), null, null,
                IntentHandlerCoroutine(this, taskId, intent.getIntExtra("notificationType", 0), null), 3)
        }
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /** The answer to requestPermission's request: 2 granted, 1 denied. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        if (requestCode != PERMISSION_REQUEST) {
            return false
        }
        permissionAnswer?.complete(if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) 2 else 1)
        permissionAnswer = null
        return true
    }

    companion object {
        const val NOTIFICATION_TAP = "com.bbflight.background_downloader.notificationTap"
        private const val PERMISSION_REQUEST = 373900
        private const val PREFIX = "com.bbflight.background_downloader."
        private val json = Json { ignoreUnknownKeys = true }
        private val jobs = ConcurrentHashMap<String, Job>()
        private val runners = ConcurrentHashMap<String, TaskRunner>()
        private val runScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private var backgroundChannel: MethodChannel? = null

        var holdingQueue: TaskRunner? = null

        @JvmField
        val prefsLock = ReentrantReadWriteLock()

        @JvmField
        val pauseTaskIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

        @JvmField
        val canceledTaskIds = ConcurrentHashMap<String, Long>()

        @Volatile
        var forceFailPost = false

        private fun prefs(repository: TaskRepository) = TaskStore.getSharedPreferences(repository.applicationContext)

        /** A configuration value as Dart gave it (an Int, Long, Boolean or String), or null when not set. */
        fun config(prefs: SharedPreferences, name: String): Any? = prefs.all[PREFIX + "config." + name]

        private fun storeConfig(repository: TaskRepository, name: String, value: Any?): Any? {
            val editor = prefs(repository).edit()
            when (value) {
                null -> editor.remove(PREFIX + "config." + name)
                is Int -> editor.putInt(PREFIX + "config." + name, value)
                is Long -> editor.putLong(PREFIX + "config." + name, value)
                is Boolean -> editor.putBoolean(PREFIX + "config." + name, value)
                else -> editor.putString(PREFIX + "config." + name, value.toString())
            }
            editor.apply()
            return null
        }

        fun configForegroundFileSize(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "foregroundFileSize", call.arguments)
        fun configUseExternalStorage(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "useExternalStorage", call.arguments)
        /**
         * The plugin itself can, on request, let its connections accept any server certificate;
         * this stub ignores the setting and only logs.
         */
        fun configBypassTLSCertificateValidation(repository: TaskRepository): Any? {
            Log.w("BackgroundDownloader", "Bypassing TLS certificate validation is not supported; certificates are validated")
            return null
        }
        fun configUseCacheDir(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "useCacheDir", call.arguments)
        fun configRequestTimeout(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "requestTimeout", call.arguments)
        fun configCheckAvailableSpace(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "checkAvailableSpace", call.arguments)
        fun configProxyAddress(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "proxyAddress", call.arguments)
        fun configProxyPort(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "proxyPort", call.arguments)
        fun configSkipExistingFiles(repository: TaskRepository, call: MethodCall) = storeConfig(repository, "skipExistingFiles", call.arguments)

        fun configHoldingQueue(repository: TaskRepository, call: MethodCall) {
            val (maxConcurrent, byHost, byGroup) = (call.arguments as List<*>).map { (it as Number).toInt() }
            holdingQueue = TaskRunner(maxConcurrent, byHost, byGroup).also { it.startDispatching(runScope) }
        }

        fun registerCallbackDispatcher(repository: TaskRepository, call: MethodCall): Any? {
            prefs(repository).edit().putLong(PREFIX + "callbackDispatcherRawHandle", (call.arguments as Number).toLong()).apply()
            return null
        }

        /**
         * Only the first argument, the requirement, is kept and running tasks are left as they
         * are, whereas the plugin can also reschedule running tasks under the new setting.
         */
        fun requireWiFi(call: MethodCall, repository: TaskRepository): Boolean {
            storeConfig(repository, "requireWiFi", ((call.arguments as List<*>)[0] as Number).toInt())
            return true
        }

        fun getRequireWiFiSetting(repository: TaskRepository): Int = prefs(repository).getInt(PREFIX + "config.requireWiFi", 0)

        /** Arguments: the task's JSON, then optional notification configuration and resume data JSON. */
        fun enqueue(repository: TaskRepository, call: MethodCall): Boolean {
            val args = call.arguments as? List<*> ?: listOf(call.arguments)
            val task = json.decodeFromString(TaskInfo.serializer(), args[0] as String)
            val resumeData = (args.getOrNull(2) as? String)?.let { json.decodeFromString(ResumeTask.serializer(), it) }
            Log.i("BackgroundDownloader", "Enqueueing task with id ${task.taskId}")
            val prefs = prefs(repository)
            canceledTaskIds.remove(task.taskId)
            pauseTaskIds.remove(task.taskId)
            TaskStore.storeTask(task, prefs)
            processStatusUpdate(task, TaskStatus.enqueued, prefs, context = repository.applicationContext)
            val runner = if (task.isParallelDownloadTask) ParallelDownloadRunner(repository.applicationContext, task) else TaskRunner(repository.applicationContext, task)
            runner.state.resumeData = resumeData
            runner.resumeIndex = if (resumeData != null) 2 else -1
            runners[task.taskId] = runner
            val queue = holdingQueue
            if (queue == null) {
                startTask(task, 0)
            } else {
                queue.add(task)
            }
            return true
        }

        fun enqueueAll(repository: TaskRepository, call: MethodCall): List<Boolean> =
            (call.arguments as List<*>).map { enqueue(repository, MethodCall("enqueue", it)) }

        fun startTask(task: TaskInfo, delayMs: Long) {
            val runner = runners[task.taskId] ?: return
            jobs[task.taskId] = runScope.launch {
                delay(delayMs)
                TaskCallCoroutine(runner, 14)(this)
            }
        }

        private fun activeTasks(repository: TaskRepository, group: String?): List<TaskInfo> = prefsLock.read {
            TaskStore.getTaskMap(prefs(repository)).values.filter { group == null || it.group == group }
        }

        fun allTasks(repository: TaskRepository, call: MethodCall): List<String> =
            activeTasks(repository, call.arguments as String?).map { json.encodeToString(TaskInfo.serializer(), it) }

        fun pauseAll(repository: TaskRepository, call: MethodCall): List<String> {
            val ids = activeTasks(repository, call.arguments as String?).filter { jobs.containsKey(it.taskId) }.map { it.taskId }
            pauseTaskIds.addAll(ids)
            return ids
        }

        fun killTaskWithId(repository: TaskRepository, call: MethodCall): Boolean {
            jobs.remove(call.arguments as String)?.cancel()
            return true
        }

        fun popResumeData(repository: TaskRepository) = TaskHelpers.pop(PREFIX + "resumeDataMap.v2", prefs(repository))
        fun popProgressUpdates(repository: TaskRepository) = TaskHelpers.pop(PREFIX + "progressUpdateMap.v2", prefs(repository))
        fun popStatusUpdates(repository: TaskRepository) = TaskHelpers.pop(PREFIX + "statusUpdateMap.v2", prefs(repository))

        /** Cancels every task of the group; answers how many there were. */
        fun reset(repository: TaskRepository, call: MethodCall): Int {
            val ids = activeTasks(repository, call.arguments as String?).map { it.taskId }
            cancelActiveTaskWithIds(repository.applicationContext, ids)
            return ids.size
        }

        fun cancelTasksWithIds(call: MethodCall, repository: TaskRepository): Boolean {
            cancelActiveTaskWithIds(repository.applicationContext, (call.arguments as List<*>).map { it as String })
            return true
        }

        /** A running task is stopped by its watcher; one not yet running ends here as canceled. */
        fun cancelActiveTaskWithIds(context: Context, ids: List<String>) {
            val prefs = TaskStore.getSharedPreferences(context)
            val stored = prefsLock.read { TaskStore.getTaskMap(prefs) }
            for (id in ids) {
                canceledTaskIds[id] = System.currentTimeMillis()
                val runner = runners[id]
                if (runner == null || !runner.started) {
                    jobs.remove(id)?.cancel()
                    runners.remove(id)
                    val task = stored[id] ?: continue
                    holdingQueue?.remove(task)
                    processStatusUpdate(task, TaskStatus.canceled, prefs, context = context)
                }
            }
        }

        fun taskRunnerFinished(taskId: String) {
            jobs.remove(taskId)
            runners.remove(taskId)
        }

        /** Permission types: 0 notifications, 1 shared storage; statuses: 1 denied, 2 granted. */
        private fun permissionName(call: MethodCall): String? = when ((call.arguments as Number).toInt()) {
            0 -> if (Build.VERSION.SDK_INT >= 33) Manifest.permission.POST_NOTIFICATIONS else null
            else -> if (Build.VERSION.SDK_INT < 29) Manifest.permission.WRITE_EXTERNAL_STORAGE else null
        }

        fun permissionStatus(repository: TaskRepository, call: MethodCall): Int {
            val permission = permissionName(call) ?: return 2
            return if (repository.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) 2 else 1
        }

        /** Asks the user through the attached activity; answers the status when the answer comes (at once when granted, or with no activity). */
        suspend fun requestPermission(repository: TaskRepository, call: MethodCall): Int {
            val permission = permissionName(call)
            val activity = repository.activity
            val status = permissionStatus(repository, call)
            if (permission == null || activity == null || status == 2) {
                return status
            }
            val answer = CompletableDeferred<Int>().also { repository.permissionAnswer = it }
            activity.requestPermissions(arrayOf(permission), PERMISSION_REQUEST)
            return answer.await()
        }

        fun shouldShowPermissionRationale(repository: TaskRepository, call: MethodCall): Boolean {
            val permission = permissionName(call) ?: return false
            return repository.activity?.shouldShowRequestPermissionRationale(permission) ?: false
        }

        /** Runs one of the first commit's suspend bodies (a SuspendLambda taking a CoroutineScope) on the IO dispatcher. */
        @Suppress("UNCHECKED_CAST")
        suspend fun io(body: Any): Any? = withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> Any?)

        /**
         * Arguments: file path, destination (StorageLocation index), directory, asUriString: the path
         * (or content URI) of that file's name in shared storage, found by ExtractCoroutine state 1.
         */
        suspend fun pathInSharedStorage(repository: TaskRepository, call: MethodCall): String? {
            val args = call.arguments as List<*>
            return io(ExtractCoroutine(repository, args[0] as String, StorageHelper.KEYS[(args[1] as Number).toInt()],
                args[2] as String? ?: "", args.getOrNull(3) == true, null)) as String?
        }

        /**
         * Arguments: file path, destination, directory, MIME type, asUriString. From API 29 the file
         * gets a MediaStore row, whose _data path (BackgroundTaskCoroutine kind 7) it is moved to;
         * below, it goes to the public directory. The move is kind 6. Answers the new path (or URI), or
         * null when the file could not be moved.
         */
        suspend fun moveToSharedStorage(call: MethodCall, repository: TaskRepository): String? {
            val args = call.arguments as List<*>
            val source = File(args[0] as String)
            val location = StorageHelper.KEYS[(args[1] as Number).toInt()]
            val directory = args[2] as String? ?: ""
            val type = StorageHelper.publicDirectoryType(location)
            if (!source.exists()) {
                return null
            }
            var uri: Uri? = null
            val target = if (Build.VERSION.SDK_INT < 29) {
                File(File(Environment.getExternalStoragePublicDirectory(type), directory), source.name)
            } else {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.name)
                values.put(MediaStore.MediaColumns.MIME_TYPE, args.getOrNull(3) as String?)
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, File(type, directory).path)
                uri = repository.applicationContext.contentResolver.insert(StorageHelper.contentUri(location), values) ?: return null
                File(io(BackgroundTaskCoroutine(repository.applicationContext, uri, null, 7)) as String? ?: return null)
            }
            target.parentFile?.mkdirs()
            runCatching { io(BackgroundTaskCoroutine(source, target, null, 6)) }.getOrElse { return null }
            return if (uri != null && args.getOrNull(4) == true) uri.toString() else target.path
        }

        /** Arguments: task JSON (or null), file path, MIME type; answers whether an app took it. */
        fun openFile(repository: TaskRepository, call: MethodCall): Boolean {
            val args = call.arguments as List<*>
            val context = repository.applicationContext
            val path = args[1] as String? ?: (args[0] as String?)?.let { json.decodeFromString(TaskInfo.serializer(), it).filePath(context) } ?: return false
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(path)), args[2] as String?)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return runCatching { context.startActivity(intent) }.isSuccess
        }

        /** Arguments: task JSON, Content-Disposition header; answers the filename the task would get. */
        fun testSuggestedFilename(repository: TaskRepository, call: MethodCall): String {
            val args = call.arguments as List<*>
            val task = json.decodeFromString(TaskInfo.serializer(), args[0] as String)
            val headers = if ((args[1] as String).isEmpty()) mapOf() else mapOf<String?, List<String>>("Content-Disposition" to listOf(args[1] as String))
            return task.withSuggestedFilename(repository.applicationContext, headers, false).filename
        }

        /** Arguments: task JSON, notification configuration JSON, status ordinal (or null to remove). */
        fun updateNotification(call: MethodCall, repository: TaskRepository): Any? {
            val args = call.arguments as List<*>
            val task = json.decodeFromString(TaskInfo.serializer(), args[0] as String)
            val status = (args.getOrNull(2) as Number?)?.let { TaskStatus.values()[it.toInt()] }
            TaskState(repository.applicationContext, task).updateNotification(task, status)
            return null
        }

        /** Arguments: parent task id, chunk task id, status ordinal (then exception and body). */
        fun chunkStatusUpdate(call: MethodCall): Any? {
            val args = call.arguments as List<*>
            (runners[args[0] as String] as? ParallelDownloadRunner)?.chunkStatusUpdate(args[1] as String, TaskStatus.values()[(args[2] as Number).toInt()])
            return null
        }

        /** Arguments: parent task id, chunk task id, progress. */
        fun chunkProgressUpdate(call: MethodCall): Any? {
            val args = call.arguments as List<*>
            (runners[args[0] as String] as? ParallelDownloadRunner)?.chunkProgressUpdate(args[1] as String, (args[2] as Number).toDouble())
            return null
        }

        fun findBackgroundChannel(taskId: String): MethodChannel? = backgroundChannel

        /** Posts the status to Dart (when the task wants status updates); a final status ends the task's record. */
        fun processStatusUpdate(
            task: TaskInfo, status: TaskStatus, prefs: SharedPreferences, exception: TaskException? = null,
            responseBody: String? = null, responseHeaders: Map<String, String>? = null, responseStatusCode: Int? = null,
            context: Context,
        ) {
            if (task.updates == Updates.status || task.updates == Updates.statusAndProgress) {
                val update = TaskStatusUpdate(task, status, exception, responseBody, responseHeaders, responseStatusCode)
                val arg = arrayListOf<Any?>(status.ordinal,
                    exception?.let { json.encodeToString(TaskException.serializer(), it) }, responseBody, responseHeaders, responseStatusCode)
                @Suppress("UNCHECKED_CAST")
                BackgroundPostQueue.queue.post(BackgroundPost(task, "statusUpdate", arg,
                    StoreStatusUpdate(task, update, prefs, null) as suspend () -> Unit))
            }
            if (status.isFinalState || status == TaskStatus.paused) {
                TaskStore.removeTask(task.taskId, prefs)
                pauseTaskIds.remove(task.taskId)
                canceledTaskIds.remove(task.taskId)
                holdingQueue?.taskFinished(task)
            }
        }

        /** Posts the progress to Dart when the task wants progress updates. */
        fun processProgressUpdate(task: TaskInfo, progress: Double, prefs: SharedPreferences, expectedFileSize: Long, networkSpeed: Double, timeRemaining: Long) {
            if (task.updates == Updates.progress || task.updates == Updates.statusAndProgress) {
                @Suppress("UNCHECKED_CAST")
                BackgroundPostQueue.queue.post(BackgroundPost(task, "progressUpdate", arrayListOf(progress, expectedFileSize, networkSpeed, timeRemaining),
                    StoreProgressUpdate(task, progress, expectedFileSize, prefs, null) as suspend () -> Unit))
            }
        }

        fun processResumeData(resumeData: ResumeTask, prefs: SharedPreferences) {
            @Suppress("UNCHECKED_CAST")
            BackgroundPostQueue.queue.post(BackgroundPost(resumeData.task, "resumeData", arrayListOf(resumeData.data, resumeData.requiredStartByte),
                StoreResumeData(resumeData, prefs, null) as suspend () -> Unit))
        }
    }
}
