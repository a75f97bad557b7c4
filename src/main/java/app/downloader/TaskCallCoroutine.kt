/*
 * Bundles many unrelated suspend blocks behind one callable type: each constructor records an
 * integer kind plus up to three untyped slots, and invoke dispatches on kind to a private method
 * that casts those slots back to the types it needs. The blocks complete futures and deferreds
 * from a coroutine body, start and track background work and network constraints, relay data-store
 * reads and writes, answer platform method-channel calls for the downloader, set up chunked
 * parallel downloads, post to a background channel and forward window layout updates. Each kind
 * must be paired with the constructor that fills the slots its branch reads. Instances hold no
 * shared state of their own; some branches read and write static members of TaskRepository,
 * SharedNetworkListener and BackgroundPostQueue.
 */
package app.downloader

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log
import androidx.core.util.Consumer
import app.archive.ArchiveExtractor
import app.archive.ArchiveFiles
import app.archive.NullProgressListener
import app.channels.ChannelProducer
import app.constraints.ConstraintsListener
import app.constraints.ConstraintsMet
import app.constraints.ConstraintsNotMet
import app.constraints.IndividualNetworkListener
import app.constraints.NetworkConstraintLog
import app.constraints.NetworkRequestController
import app.constraints.SharedNetworkListener
import app.counter.CounterBox
import app.datastore.FinalState
import app.datastore.ReadFailure
import app.datastore.StoreCore
import app.datastore.StoredData
import app.datastore.UninitializedState
import app.datastore.UpdateMessage
import app.downloader2.BackgroundPost
import app.downloader2.BackgroundPostQueue
import app.downloader2.CallbackDispatcher
import app.downloader2.Chunk
import app.downloader2.CompletingResult
import app.downloader2.ExceptionType
import app.downloader2.MethodCallError
import app.downloader2.NotificationActionReceiver
import app.downloader2.ParallelDownloadRunner
import app.downloader2.ResumeData
import app.downloader2.Task
import app.downloader2.TaskException
import app.downloader2.TaskRepository
import app.downloader2.TaskRunner
import app.downloader2.TaskStatus
import app.enginelog.EngineFileLog
import androidx.work.impl.utils.SerialExecutor
import app.flowops.BufferedFlow
import app.futures.FutureCompleter
import app.download2.TaskUtils
import app.layout.LayoutInfoSource
import app.layout.backend.LayoutBackend
import app.taskstore.TaskStore
import app.tracking.ConstraintsTracker
import app.util.FileNameUtils
import app.values.AsyncValue
import app.work.WorkerAwait
import app.work.WorkerRunner
import app.work.foreground.ForegroundStarter
import androidx.work.impl.model.WorkSpec
import androidx.work.ListenableWorker
import androidx.work.Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.concurrent.read
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * One object carries several different suspend blocks. kind picks the branch of invoke, and
 * what receiver, argument and payload hold depends on that kind. A constructor that leaves out a
 * field its kind reads makes the cast in that branch throw ClassCastException.
 */
class TaskCallCoroutine : suspend (Any?) -> Any? {

    /**
     * Fixed at construction; values 0 through 16 select a named branch in invoke, and every other
     * value, including 17, falls through to completeDeferred.
     */
    private val kind: Int
    /**
     * Set by every constructor; most branches take their main target or service from it, such as a
     * completer, store, result callback or runner.
     */
    private val payload: Any?
    private var argument: Any? = null
    /**
     * Only the four-argument and repository constructors set this, yet kinds 1, 3, 5, 8, 10 and 11
     * read it, so building those kinds through a shorter constructor leaves it null and the cast
     * fails.
     */
    private var receiver: Any? = null
    /**
     * Read only by kind 8, where it becomes the second element of the notificationTap argument
     * list.
     */
    private var notificationType: Int = 0

    /**
     * Kind 8 form; tapResult is handed to CompletingResult as the reply handler of the
     * notificationTap call.
     */
    constructor(
            repository: TaskRepository,
            taskId: String,
            notificationType: Int,
            tapResult: CompletableDeferred<Boolean>) {
        kind = 8
        receiver = repository
        argument = taskId
        this.notificationType = notificationType
        payload = tapResult
    }

    /**
     * Payload-only form; among the named kinds only 6 and 14 read nothing but payload.
     */
    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Argument-plus-payload form, matching kinds 2, 4, 9, 12, 13, 15 and 16; handleMethodCall
     * builds kind 9 this way with the call as argument and the repository as payload.
     */
    constructor(argument: Any?, payload: Any?, kind: Int) {
        this.kind = kind
        this.argument = argument
        this.payload = payload
    }

    /**
     * Full form for kinds whose branch also reads receiver: 1, 3, 5, 10 and 11.
     */
    constructor(receiver: Any?, argument: Any?, payload: Any?, kind: Int) {
        this.kind = kind
        this.receiver = receiver
        this.argument = argument
        this.payload = payload
    }

    /**
     * Kind 7: transform is packed into the UpdateMessage that sendUpdate queues on the store's
     * write actor.
     */
    constructor(store: StoreCore, transform: suspend (Any?) -> Any?) {
        kind = 7
        payload = store
        argument = transform
    }

    /**
     * Kind 0: block runs with the invoke scope and completer is settled with its outcome.
     */
    constructor(block: suspend (CoroutineScope) -> Any?, completer: FutureCompleter) {
        kind = 0
        argument = block
        payload = completer
    }

    /**
     * Stored as 17, which invoke reaches only through its else branch.
     */
    constructor(deferred: CompletableDeferred<Any?>, block: suspend (CoroutineScope) -> Any?) {
        kind = 17
        payload = deferred
        argument = block
    }

    /** Runs the block selected by [kind] with the given receiver. */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: Any?): Any? = when (kind) {
        // The scope argument is cast only for kinds 0, 2, 4, 6, 7, 15 and the fallback; every
        // other kind ignores it, so any value may be passed for them.
        0 -> completeFuture(scope as CoroutineScope)
        1 -> startWorker()
        2 -> trackNetworkRequest(scope as ProducerScope<Any>)
        3 -> trackConstraints()
        4 -> collectBuffered(scope as CoroutineScope)
        5 -> peekArchive()
        6 -> collectStoreData(scope as FlowCollector<Any?>)
        7 -> sendUpdate(scope as CoroutineScope)
        8 -> postNotificationTap()
        9 -> taskForId()
        10 -> handleMethodCall()
        11 -> cancelNotificationTasks()
        12 -> startParallelDownload()
        13 -> postOnBackgroundChannel()
        14 -> runTaskWork()
        15 -> collectWindowLayoutInfo(scope as ProducerScope<Any?>)
        16 -> loadValue()
        else -> completeDeferred(scope as CoroutineScope)
    }

    /**
     * Kind 0: the block's value goes to completer.set and any other throwable to setException.
     * Cancellation is handled separately: the completer is marked as attempted, and only when the
     * wrapped future's cancel(true) returns true are its tag, future and cancellation future
     * cleared.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun completeFuture(scope: CoroutineScope): Any? {
        val completer = payload as FutureCompleter
        try {
            completer.set((argument as suspend (CoroutineScope) -> Any?)(scope))
        } catch (e: CancellationException) {
            completer.attemptedSetting = true
            val future = completer.future
            // If cancel returns false, for example because the delegate has already finished, the
            // three fields are left as they were.
            if (future != null && future.delegate.cancel(true)) {
                completer.tag = null
                completer.future = null
                completer.cancellationFuture = null
            }
        } catch (e: Throwable) {
            completer.setException(e)
        }
        return Unit
    }

    /**
     * Kind 1: below API 31, expedited work is first promoted to foreground on the runner's serial
     * executor, which runs one task at a time, and only after that is startWork called and its
     * future awaited with the worker.
     */
    private suspend fun startWorker(): Any? {
        val worker = argument as ListenableWorker
        val runner = receiver as WorkerRunner
        val workSpec = runner.workSpec
        if (workSpec.expedited && Build.VERSION.SDK_INT < 31) {
            val foregroundStarter = payload as ForegroundStarter
            val executor = runner.taskExecutor.extra as SerialExecutor
            withContext(executor.asCoroutineDispatcher()) {
                foregroundStarter.startForeground(runner.appContext, workSpec, worker)
            }
        }
        Logger.get().debug(WorkerAwait.TAG, "Starting work for " + workSpec.workerClassName)
        return WorkerAwait.awaitWithin(worker.startWork(), worker)
    }

    /**
     * Kind 2: produces constraint states for one required network request until the channel
     * closes. A null request closes the channel at once and nothing is registered. Otherwise a
     * timeout job runs alongside, and every delivered state cancels it and is offered to the
     * channel. From API 30 one shared default-network callback serves all trackers; below that
     * each tracker registers its own callback for its request.
     */
    private suspend fun trackNetworkRequest(scope: ProducerScope<Any>): Any? {
        val controller = payload as NetworkRequestController
        val request = (argument as WorkConstraints).requiredNetworkRequest()
        if (request == null) {
            scope.channel.close()
            return Unit
        }
        // The timeout only matters until onState first runs; from API 30 onState is called
        // synchronously inside the lock below, so there the job is cancelled straight away.
        val timeoutJob = scope.launch { controller.awaitTimeout(scope) }
        val onState: (Any) -> Unit = { state ->
            timeoutJob.cancel()
            scope.trySend(state)
        }
        val unregister: () -> Unit
        if (Build.VERSION.SDK_INT >= 30) {
            val connectivityManager = controller.connectivityManager
            // The lock covers both the request map and the cached capabilities, so the
            // first-registration check and the initial read are one step relative to other
            // trackers.
            synchronized(SharedNetworkListener.lock) {
                val requests = SharedNetworkListener.requests
                val wasEmpty = requests.isEmpty()
                requests[onState] = request
                // Registration happens only on the empty-to-non-empty transition; a second tracker
                // finds the map non-empty and reuses the existing callback.
                if (wasEmpty) {
                    Logger.get().debug(NetworkConstraintLog.TAG,
                            "NetworkRequestConstraintController register shared callback")
                    connectivityManager.registerDefaultNetworkCallback(SharedNetworkListener)
                }
                Logger.get().debug(NetworkConstraintLog.TAG,
                        "NetworkRequestConstraintController send initial capabilities")
                val capabilities: NetworkCapabilities?
                if (SharedNetworkListener.hasCapabilities) {
                    capabilities = SharedNetworkListener.capabilities
                } else {
                    // With nothing cached yet the active network is queried once and stored; the
                    // flag is set even when the query returns null, so a null result is cached as
                    // well.
                    capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    SharedNetworkListener.capabilities = capabilities
                    SharedNetworkListener.hasCapabilities = true
                }
                // The new tracker gets an answer right away: ConstraintsMet when the request can
                // be satisfied by the capabilities, otherwise ConstraintsNotMet(7).
                onState(if (request.canBeSatisfiedBy(capabilities)) ConstraintsMet else ConstraintsNotMet(7))
            }
            // Unregistering passes this tracker's onState, the same lambda used as its key in the
            // request map.
            unregister = { SharedNetworkListener.removeCallback(onState, connectivityManager) }
        } else {
            val connectivityManager = controller.connectivityManager
            val networkCallback = IndividualNetworkListener(onState)
            var registered = false
            try {
                Logger.get().debug(NetworkConstraintLog.TAG,
                        "NetworkRequestConstraintController register callback")
                connectivityManager.registerNetworkCallback(request, networkCallback)
                registered = true
            } catch (e: RuntimeException) {
                // Only an exception whose class name ends in TooManyRequestsException is absorbed;
                // the tracker then reports ConstraintsNotMet(7) and stays open with no callback.
                // Any other runtime exception propagates.
                if (!e.javaClass.name.endsWith("TooManyRequestsException")) {
                    throw e
                }
                Logger.get().error(NetworkConstraintLog.TAG,
                        "NetworkRequestConstraintController couldn't register callback", e)
                onState(ConstraintsNotMet(7))
            }
            // registered keeps a callback that the connectivity manager never accepted from being
            // unregistered.
            unregister = {
                if (registered) {
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                }
            }
        }
        // Suspends until the consumer closes or cancels the channel, then releases the callback in
        // either API branch.
        scope.awaitClose { unregister() }
        return Unit
    }

    /**
     * Kind 3: forwards each state of the tracker's flow for this work spec to the listener, in
     * order, until the flow completes or this coroutine is cancelled.
     */
    private suspend fun trackConstraints(): Any? {
        val workSpec = argument as WorkSpec
        val listener = payload as ConstraintsListener
        (receiver as ConstraintsTracker).track(workSpec).collect { state ->
            listener.onConstraintsStateChanged(workSpec, state)
        }
        return Unit
    }

    /**
     * Kind 4: runs the buffered flow's upstream in a producer coroutine whose context combines the
     * caller's scope with the flow's context, and re-emits the channel's items to the collector. A
     * capacity of -3 becomes -2 (Channel.BUFFERED); every other capacity and the overflow policy
     * pass through unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun collectBuffered(scope: CoroutineScope): Any? {
        val collector = argument as FlowCollector<Any?>
        val flow = payload as BufferedFlow
        val capacity = if (flow.capacity == -3) -2 else flow.capacity
        val channel = Channel<Any?>(capacity, flow.onBufferOverflow)
        val producer = ChannelProducer(scope.newCoroutineContext(flow.context), channel)
        // ATOMIC start means the producer's block still begins running even if the scope is
        // cancelled before it is dispatched.
        producer.start(CoroutineStart.ATOMIC, producer) { flow.collectTo(this) }
        collector.emitAll(producer)
        return Unit
    }

    /**
     * Kind 5: inspects the archive at receiver's path, passing argument as an optional second
     * input to peekGameEngine, and replies with the result; every throwable is caught and answered
     * through ArchiveFiles.replyFailure, so a failed peek still produces a reply.
     */
    private suspend fun peekArchive(): Any? {
        val result = payload as MethodChannel.Result
        val path = receiver as String
        try {
            EngineFileLog.info("ExampleMain", "[Archive] peekArchiveEngine: $path")
            val info = ArchiveExtractor(NullProgressListener()).peekGameEngine(path, argument as String?)
            EngineFileLog.info("ExampleMain", "[Archive] peekArchiveEngine result: $info")
            // Replies to the method-channel result are made on the main dispatcher.
            withContext(Dispatchers.Main) { result.success(info) }
        } catch (e: Throwable) {
            EngineFileLog.errorWithTrace("ExampleMain", "[Archive] peekArchiveEngine failed: $path", e)
            withContext(Dispatchers.Main) { ArchiveFiles.replyFailure(result, path) }
        }
        return Unit
    }

    /**
     * Kind 6: emits the store's current value first, read inside the store's own context, and then
     * follows the cache flow. A final state at the start ends collection with no emission, a read
     * failure is thrown to the collector, and an uninitialized state raises IllegalStateException.
     * The follow-up flow stops at the first final state, skips leading states equal to the one
     * already emitted so that value is not sent twice, throws failures as exceptions and calls
     * onCollectionEnd however it finishes.
     */
    private suspend fun collectStoreData(collector: FlowCollector<Any?>): Any? {
        val store = payload as StoreCore
        val currentState = withContext(store.scope.coroutineContext) { store.readState() }
        when (currentState) {
            is StoredData -> collector.emit(currentState.value)
            is UninitializedState -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
            is ReadFailure -> throw currentState.error
            is FinalState -> return Unit
        }
        // onStart triggers another readState whose return value is discarded.
        collector.emitAll(
                store.cache.flow
                        .onStart { store.readState() }
                        .takeWhile { it !is FinalState }
                        .dropWhile { it == currentState }
                        .map { if (it is ReadFailure) throw it.error else (it as StoredData).value }
                        .onCompletion { store.onCollectionEnd() })
        return Unit
    }

    /**
     * Kind 7: queues an UpdateMessage holding the transform, a fresh ack, the cache's current
     * state and the caller's context, then suspends until the ack completes. A closed queue
     * rethrows its close cause, or ClosedSendChannelException when it was closed without one.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun sendUpdate(scope: CoroutineScope): Any? {
        val store = payload as StoreCore
        val ack = CompletableDeferred<Any?>()
        val message = UpdateMessage(argument as suspend (Any?) -> Any?, ack, store.cache.currentState(),
                scope.coroutineContext)
        val actor = store.writeActor
        val sendResult = (actor.queue as Channel<UpdateMessage>).trySend(message)
        if (sendResult.isClosed) {
            throw sendResult.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")
        }
        // A send that failed without the channel being closed fails this check with
        // IllegalStateException.
        check(sendResult.isSuccess)
        // Only the sender that finds the counter at 0 launches processQueue in the actor's scope;
        // later senders just enqueue while the counter is above 0.
        if ((actor.extra as CounterBox).counter.getAndIncrement() == 0) {
            (actor.scope as CoroutineScope).launch { actor.processQueue() }
        }
        return ack.await()
    }

    /**
     * Kind 8: sends notificationTap with the task id and notification type over the repository's
     * channel; with no channel it returns null without calling, and tapResult is not completed
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun postNotificationTap(): Any? {
        val channel = (receiver as TaskRepository).channel ?: return null
        channel.invokeMethod("notificationTap", listOf(argument as String, notificationType),
                CompletingResult(payload as CompletableDeferred<Boolean>, 0))
        return Unit
    }

    /**
     * Kind 9: the call's arguments must be the task id string itself, and a found task is returned
     * as JSON text.
     */
    private suspend fun taskForId(): Any? {
        val taskId = (argument as MethodCall).arguments as String
        Log.v("BackgroundDownloader", "Returning task for taskId $taskId")
        // The holding-queue mutex stays held while both lookups run, and is unlocked even when one
        // throws. The queue is searched first, then the stored task map under the prefs read lock.
        // An unknown id yields null.
        TaskRepository.holdingQueue?.mutex?.lock()
        var task: Task?
        try {
            // When several queued entries share the id, only the first match is used.
            task = TaskRepository.holdingQueue?.let { holdingQueue ->
                holdingQueue.queue.filter { it.task.taskId == taskId }.map { it.task }.firstOrNull()
            }
            if (task == null) {
                val repository = payload as TaskRepository
                TaskRepository.prefsLock.read {
                    val prefs = TaskStore.getSharedPreferences(repository.applicationContext)
                    task = TaskStore.getTaskMap(prefs)[taskId]
                }
            }
        } finally {
            TaskRepository.holdingQueue?.mutex?.unlock()
        }
        return task?.let { Json.encodeToString(Task.serializer(), it) }
    }

    /**
     * Kind 10: dispatches a platform method call by name and replies through result. Calls that
     * enqueue, cancel, move files or read stored updates switch to the repository's default scope
     * context; the rest run in the caller's context. Only MethodCallError becomes an error reply
     * carrying its code and message, and an unknown name raises one with code notImplemented; any
     * other exception propagates out of this method without a reply on result.
     */
    private suspend fun handleMethodCall(): Any? {
        val call = receiver as MethodCall
        val repository = argument as TaskRepository
        val result = payload as MethodChannel.Result
        try {
            val value: Any? = when (call.method) {
                "getTaskTimeout" -> 540000L
                "configForegroundFileSize" -> TaskRepository.configForegroundFileSize(repository, call)
                "configUseExternalStorage" -> TaskRepository.configUseExternalStorage(repository, call)
                "configBypassTLSCertificateValidation" -> TaskRepository.configBypassTLSCertificateValidation(repository)
                "configUseCacheDir" -> TaskRepository.configUseCacheDir(repository, call)
                "configRequestTimeout" -> TaskRepository.configRequestTimeout(repository, call)
                "configCheckAvailableSpace" -> TaskRepository.configCheckAvailableSpace(repository, call)
                "configProxyAddress" -> TaskRepository.configProxyAddress(repository, call)
                "configProxyPort" -> TaskRepository.configProxyPort(repository, call)
                "configSkipExistingFiles" -> TaskRepository.configSkipExistingFiles(repository, call)
                "requireWiFi" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.requireWiFi(call, repository) }
                "getRequireWiFiSetting" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.getRequireWiFiSetting(repository) }
                "configHoldingQueue" -> {
                    // The reply is null whatever configHoldingQueue returns.
                    TaskRepository.configHoldingQueue(repository, call)
                    null
                }
                "registerCallbackDispatcher" -> TaskRepository.registerCallbackDispatcher(repository, call)
                "enqueue" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.enqueue(repository, call) }
                "enqueueAll" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.enqueueAll(repository, call) }
                "allTasks" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.allTasks(repository, call) }
                "taskForId" -> withContext(repository.defaultScope.coroutineContext) { TaskCallCoroutine(call, repository, 9)(this) }
                "pause" -> {
                    // pause only records the id, and the reply is true whether or not a task with
                    // that id is running.
                    TaskRepository.pauseTaskIds.add(call.arguments as String)
                    true
                }
                "pauseAll" -> TaskRepository.pauseAll(repository, call)
                "popResumeData" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.popResumeData(repository) }
                "popProgressUpdates" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.popProgressUpdates(repository) }
                "popStatusUpdates" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.popStatusUpdates(repository) }
                "reset" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.reset(repository, call) }
                "cancelTasksWithIds" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.cancelTasksWithIds(call, repository) }
                "killTaskWithId" -> TaskRepository.killTaskWithId(repository, call)
                "platformVersion" -> Build.VERSION.SDK_INT.toString()
                "requestPermission" -> TaskRepository.requestPermission(repository, call)
                "permissionStatus" -> TaskRepository.permissionStatus(repository, call)
                "shouldShowPermissionRationale" -> TaskRepository.shouldShowPermissionRationale(repository, call)
                "pathInSharedStorage" -> TaskRepository.pathInSharedStorage(repository, call)
                "openFile" -> TaskRepository.openFile(repository, call)
                "moveToSharedStorage" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.moveToSharedStorage(call, repository) }
                "testSuggestedFilename" -> TaskRepository.testSuggestedFilename(repository, call)
                "updateNotification" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.updateNotification(call, repository) }
                "forceFailPostOnBackgroundChannel" -> {
                    // Sets the flag that postOnBackgroundChannel checks to run a post's failure
                    // handler even when delivery succeeded.
                    TaskRepository.forceFailPost = call.arguments as Boolean
                    null
                }
                "chunkStatusUpdate" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.chunkStatusUpdate(call) }
                "chunkProgressUpdate" -> withContext(repository.defaultScope.coroutineContext) { TaskRepository.chunkProgressUpdate(call) }
                else -> throw MethodCallError("notImplemented", "Method " + call.method + " not implemented")
            }
            // Reached only when the selected branch returned normally; a null value is sent as a
            // successful reply.
            result.success(value)
        } catch (e: MethodCallError) {
            result.error(e.code, e.errorMessage, null)
        }
        return Unit
    }

    /**
     * Kind 11: cancels the tasks carried by the notification action; finish sits in finally so the
     * broadcast's pending result is released even when reading the tasks or cancelling throws.
     */
    private suspend fun cancelNotificationTasks(): Any? {
        val pendingResult = payload as BroadcastReceiver.PendingResult
        try {
            val taskIds = (argument as NotificationActionReceiver).tasks().map { it.taskId }
            TaskRepository.cancelActiveTaskWithIds(receiver as Context, taskIds)
        } finally {
            pendingResult.finish()
        }
        return Unit
    }

    /**
     * Kind 12: prepares a chunked download. On resume it restores chunks from stored JSON and sums
     * their inclusive byte ranges: chunks 0–499 and 500–999 give 500 + 500 = 1000 as the total
     * size. Otherwise it checks the response, may take a filename from the headers, records
     * headers and content type, splits the content length into chunks and posts one enqueueChild
     * request per chunk.
     */
    private suspend fun startParallelDownload(): Any? {
        val connection = payload as HttpURLConnection
        val runner = argument as ParallelDownloadRunner
        val parallelResult = runner.parallelResult
        val state = runner.state
        if (runner.isResume) {
            runner.chunks = Json.decodeFromString(ListSerializer(Chunk.serializer()), runner.chunksJson)
            var total = 0L
            for (chunk in runner.chunks) {
                total = total + chunk.toByte - chunk.fromByte + 1L
            }
            runner.parallelTotalSize = total
            return Unit
        }
        // Any status outside 200–206 fails the task; 404 also keeps the body and completes as
        // notFound, while every other code completes as failed. The exception message uses a
        // non-empty body, otherwise the status message.
        if (!listOf(200, 201, 202, 203, 204, 205, 206).contains(connection.responseCode)) {
            Log.i("TaskRunner", "Response code " + connection.responseCode + " for taskId " + state.task.taskId)
            val body = TaskRunner.responseContent(connection)
            runner.taskException = TaskException(ExceptionType.httpResponse, connection.responseCode,
                    if (body != null && body.isNotEmpty()) body else connection.responseMessage)
            if (connection.responseCode == 404) {
                runner.responseBody = body
                parallelResult.complete(TaskStatus.notFound)
                return Unit
            }
            parallelResult.complete(TaskStatus.failed)
            return Unit
        }
        val baseName = FileNameUtils.splitExtension(state.task.filename).first
        // A null base name or one equal to ? makes the task take a suggested filename from the
        // response headers.
        if (baseName == null || baseName == "?") {
            state.task = state.task.withSuggestedFilename(state.context, connection.headerFields, true)
            Log.d("TaskRunner", "Suggested filename for taskId " + state.task.taskId + ": " + state.task.filename)
        }
        runner.extractResponseHeaders(connection.headerFields)
        runner.responseStatusCode = connection.responseCode
        runner.extractContentType(connection.headerFields)
        val task = state.task
        val urls = task.urls
        val headers = connection.headerFields
        val urlCount = urls.size
        val chunksPerUrl = task.chunks
        val chunks = try {
            // One chunk count per URL, so 2 URLs with 3 chunks each give 6 chunks.
            val numChunks = urlCount * chunksPerUrl
            val contentLength = TaskUtils.getContentLength(headers, task)
            // A zero or negative length throws here, as does a missing Accept-Ranges: bytes header
            // below; both reach the caller as IllegalStateException.
            if (contentLength <= 0L) {
                throw IllegalStateException("Server does not provide content length - cannot chunk download. If you know the length, set Range or Known-Content-Length header")
            }
            runner.parallelTotalSize = contentLength
            state.updateContentLength(contentLength, 0L)
            try {
                // The header key is matched in the two spellings shown, and only the first value
                // of that header is compared with bytes.
                headers.entries.first {
                    (it.key == "accept-ranges" || it.key == "Accept-Ranges") && it.value.first() == "bytes"
                }
            } catch (e: NoSuchElementException) {
                throw IllegalStateException("Server does not accept ranges - cannot chunk download")
            }
            // Adding 1 rounds the size up so numChunks chunks cover the whole length, and the last
            // range is clamped to contentLength - 1. Example: 1000 bytes in 3 chunks gives size
            // 334 and ranges 0–333, 334–667 and 668–999.
            val chunkSize = contentLength / numChunks + 1L
            (0 until numChunks).map { i ->
                val fromByte = i * chunkSize
                // URLs are assigned round-robin by chunk index, so with 2 URLs chunks 0 and 2 use
                // the first and chunk 1 the second; each chunk's name ends in the absolute value
                // of a random Int.
                Chunk(task, urls[i % urls.size],
                        "com.bbflight.background_downloader." + abs(Random.nextInt()), fromByte,
                        min(fromByte + chunkSize - 1L, contentLength - 1L))
            }
        } catch (e: NoSuchElementException) {
            throw IllegalStateException("Server does not provide content length - cannot chunk download. If you know the length, set Range or Known-Content-Length header")
        }
        runner.chunks = chunks
        for (chunk in chunks) {
            val chunkTaskJson = Json.encodeToString(Task.serializer(), chunk.task)
            // Each post carries a failure handler that passes the chunk back to the runner through
            // onChildEnqueueFailed.
            BackgroundPostQueue.queue.post(BackgroundPost(state.task, "enqueueChild", chunkTaskJson) {
                runner.onChildEnqueueFailed(chunk)
            })
        }
        return Unit
    }

    /**
     * Kind 13: sends post.method with the task JSON followed by post.arg over the task's
     * background channel. An ArrayList arg is spread into separate arguments and anything else is
     * appended as one, so arg [a, b] yields [taskJson, a, b]. A missing channel or a thrown
     * exception completes success with false.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun postOnBackgroundChannel(): Any? {
        val success = payload as CompletableDeferred<Boolean>
        val post = argument as BackgroundPost
        try {
            val args = mutableListOf<Any?>(Json.encodeToString(Task.serializer(), post.task))
            val postArg = post.arg
            if (postArg is ArrayList<*>) {
                args.addAll(postArg)
            } else {
                args.add(postArg)
            }
            val channel = TaskRepository.findBackgroundChannel(taskId = post.task.taskId)
            if (channel != null) {
                channel.invokeMethod(post.method, args, CompletingResult(success, 0))
            } else {
                Log.i("TaskRunner", "Could not post " + post.method + " to background channel")
                success.complete(false)
            }
        } catch (e: Exception) {
            Log.w("TaskRunner", "Exception trying to post " + post.method + " to background channel: " + e.message)
            // complete is attempted only if success is not already settled.
            if (!success.isCompleted) {
                success.complete(false)
            }
        }
        // Without a failure handler the method returns at once and never waits for the channel's
        // reply.
        val onFailure = post.onFailure ?: return Unit
        // With a handler, forceFailPost runs it without awaiting; otherwise it waits for the reply
        // and runs the handler when the outcome is false.
        if (TaskRepository.forceFailPost || !success.await()) {
            onFailure()
        }
        return Unit
    }

    /**
     * Kind 14: runs one task end to end. The monitor starts in a fresh scope on
     * Dispatchers.Default, so it is not a child of this coroutine. A status returned by the
     * beforeTaskStart callback ends the task before it starts; that status is recorded and the
     * task is released from the holding queue. Otherwise the task is prepared, resume data
     * applied, running status reported and doTask yields the final status.
     */
    private suspend fun runTaskWork(): Any? {
        val runner = payload as TaskRunner
        val state = runner.state
        CoroutineScope(Dispatchers.Default).launch { runner.monitorTask() }
        // re-applies the current task through its setter
        state.task = state.task
        if (state.task.options?.beforeTaskStart != null) {
            val statusUpdate = CallbackDispatcher.invokeBeforeTaskStartCallback(state.context, state.task)
            if (statusUpdate != null) {
                Log.i("TaskRunner", "TaskId " + state.task.taskId + " interrupted by beforeTaskStart callback")
                TaskRepository.processStatusUpdate(state.task, statusUpdate.status, runner.prefs,
                        statusUpdate.exception, statusUpdate.responseBody, statusUpdate.responseHeaders,
                        statusUpdate.responseStatusCode, context = state.context)
                TaskRepository.holdingQueue?.taskFinished(state.task)
                return Unit
            }
        }
        // failed is the result for any exception; a cancellation counts as canceled only when the
        // task id is in canceledTaskIds.
        var taskStatus: Any? = TaskStatus.failed
        try {
            val preparedTask = TaskStore.prepareTask(state.context, state.task)
            runner.state.task = preparedTask
            state.applyResumeData(state.resumeData)
            val resumeData = state.resumeData
            state.setResumeDataJson(
                    if (resumeData == null) null else Json.encodeToString(ResumeData.serializer(), resumeData))
            // Resume data is used only with a non-negative resumeIndex and non-null data.
            runner.useResumeData = runner.resumeIndex >= 0 && state.resumeData?.data != null
            runner.isResume = runner.determineIfResume()
            Log.i("TaskRunner",
                    (if (runner.isResume) "Resuming" else "Starting") + " task with taskId " + state.task.taskId)
            TaskRepository.processStatusUpdate(state.task, TaskStatus.running, runner.prefs, context = state.context)
            if (!runner.isResume) {
                // Zero progress is reported only on a fresh start, so a resumed task is not set
                // back to zero.
                TaskRepository.processProgressUpdate(state.task, 0.0, runner.prefs, -1L, -1.0, -1000L)
            }
            state.updateNotification(state.task, TaskStatus.running)
            taskStatus = runner.doTask()
        } catch (e: Exception) {
            Log.w("TaskRunner", "TaskRunner.run execution failed for taskId " + state.task.taskId + ": " + e)
            if (e is CancellationException && TaskRepository.canceledTaskIds.containsKey(state.task.taskId)) {
                taskStatus = TaskStatus.canceled
            }
            runner.handleException(e)
        } finally {
            // NonCancellable lets the final status be processed even when this coroutine was
            // cancelled.
            withContext(NonCancellable) { runner.processFinalStatus(taskStatus) }
        }
        return Unit
    }

    /**
     * Kind 15: registers a listener with the layout backend for the payload activity, using an
     * executor that runs each callback directly on the calling thread, and offers every value to
     * the producer channel. trySend never blocks the callback, so a value that cannot be sent is
     * dropped; the listener is unregistered when the channel closes.
     */
    private suspend fun collectWindowLayoutInfo(scope: ProducerScope<Any?>): Any? {
        val source = argument as LayoutInfoSource
        val listener = Consumer<Any?> { scope.trySend(it) }
        (source.backend as LayoutBackend).register(payload as Activity, Executor { it.run() }, listener)
        scope.awaitClose { (source.backend as LayoutBackend).unregister(listener) }
        return Unit
    }

    /**
     * Kind 16: stores the loaded value into argument's ObjectRef, where the caller reads it after
     * this returns.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun loadValue(): Any? {
        (argument as Ref.ObjectRef<Any?>).element = (payload as AsyncValue).load()
        return Unit
    }

    /**
     * Kind 17 and any unlisted kind: settles the deferred with the block's value or its throwable.
     * runCatching also catches CancellationException, so a cancelled block completes the deferred
     * exceptionally instead of propagating the cancellation.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun completeDeferred(scope: CoroutineScope): Any? {
        val deferred = payload as CompletableDeferred<Any?>
        val outcome = runCatching { (argument as suspend (CoroutineScope) -> Any?)(scope) }
        val error = outcome.exceptionOrNull()
        if (error == null) {
            deferred.complete(outcome.getOrNull())
        } else {
            deferred.completeExceptionally(error)
        }
        return Unit
    }
}
