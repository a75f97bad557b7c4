// Stand-in for WorkManager internals the shrinker merged into TaskCallCoroutine (kind 1): the
// worker wrapper that starts a worker, moving expedited work to the foreground first below API 31.
package app.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class WorkerRunner(val appContext: Context, val workSpec: WorkSpec, val taskExecutor: TaskExecutorHolder) {
    /** The executor jobs of the worker run on (extra), as WorkManager's task executor holds it. */
    class TaskExecutorHolder(val extra: java.util.concurrent.Executor)
}

object WorkerAwait {
    const val TAG = "WM-WorkerWrapper"

    /** Waits for the worker's future; cancelling the wait stops the worker. */
    suspend fun awaitWithin(future: ListenableFuture<ListenableWorker.Result>, worker: ListenableWorker): ListenableWorker.Result =
        suspendCancellableCoroutine { continuation ->
            future.addListener({
                try {
                    continuation.resume(future.get())
                } catch (e: java.util.concurrent.ExecutionException) {
                    continuation.resumeWithException(e.cause ?: e)
                } catch (e: Exception) {
                    // A cancelled future resumes the wait with its CancellationException here;
                    // WorkManager cancels the continuation instead.
                    continuation.resumeWithException(e)
                }
            }, Runnable::run)
            continuation.invokeOnCancellation {
                worker.onStopped()
                future.cancel(false)
            }
        }
}
