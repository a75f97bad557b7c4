// Replaces the background_downloader plugin's copy loop, which can't be had: copies input to
// output until the end of the input (completing done with TaskStatus.complete) or until its
// coroutine is cancelled, telling the listener of the bytes copied.
package app.downloader2

import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

class ReadStreamTask(
    private val input: InputStream,
    private val buffer: ByteArray,
    private val done: CompletableDeferred<Any?>,
    private val lastRead: Ref.IntRef,
    private val output: OutputStream,
    private val listener: TaskListener,
    private val info: TaskInfo,
    private val limit: Long,
    completion: Continuation<Any?>?,
) : Function2<Any?, Continuation<Any?>, Any?> {

    override fun invoke(scope: Any?, completion: Continuation<Any?>): Any? {
        val job = completion.context[Job]
        try {
            while (job?.isActive != false) {
                lastRead.element = input.read(buffer)
                if (lastRead.element < 0) {
                    output.flush()
                    done.complete(TaskStatus.complete)
                    break
                }
                output.write(buffer, 0, lastRead.element)
                listener.onBytes(lastRead.element)
            }
        } catch (e: Exception) {
            done.completeExceptionally(e)
        }
        return Unit
    }
}
