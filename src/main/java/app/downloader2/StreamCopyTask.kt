package app.downloader2

import kotlinx.coroutines.CoroutineScope
import android.util.Log
import app.task.worker.TaskCoroutine
import java.io.InputStream
import java.io.OutputStream

class StreamCopyTask(
    val info: TaskInfo,
    val listener: TaskListener,
    val input: InputStream,
    val buffer: ByteArray,
    val lastRead: kotlin.jvm.internal.Ref.IntRef,
    val output: OutputStream,
    val limit: Long) {

    // Starts the copy on the IO dispatcher next to a second job and returns what the copy completes done with.
    suspend fun invokeSuspend(scope: CoroutineScope): Any? {
        var readJob: kotlinx.coroutines.Job? = null
        var watchJob: kotlinx.coroutines.Job? = null
        val done = aa.b0_2.a()
        try {

            readJob = aa.b0_2.q(
                scope,
                kotlinx.coroutines.Dispatchers.IO,
                null,
                ReadStreamTask(input, buffer, done, lastRead, output, listener, info, limit, null),
                2
            )

            watchJob = aa.b0_2.q(scope, null, null, TaskCoroutine(listener, info, done, null, 5), 3)
            return done.await()
        } catch ( exception:Exception) {
            // Any Exception from starting the jobs or from done.await() goes to the listener and
            // becomes TaskStatus.failed instead of being rethrown.
            Log.i("TaskRunner", "Exception for taskId ${info.taskId}: $exception")
            listener.onFailure(exception)
            return TaskStatus.failed
        } finally {
            // This runs on every exit, including after the catch returns failed. A job stays null
            // if starting it threw, so only started jobs reach aa.b0_2.f.
            if (readJob != null) {
                aa.b0_2.f(readJob)
            }
            if (watchJob != null) {
                aa.b0_2.f(watchJob)
            }
        }
    }
}
