// Replaces the background_downloader plugin's watcher of a running transfer, which can't be had:
// ends the transfer (completing done) as paused or canceled when Dart asks for that.
package app.task.worker

import app.downloader2.TaskInfo
import app.downloader2.TaskListener
import app.downloader2.TaskRepository
import app.downloader2.TaskStatus
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

class TaskCoroutine(
    private val listener: TaskListener,
    private val info: TaskInfo,
    private val done: CompletableDeferred<Any?>,
    completion: Continuation<Any?>?,
    private val kind: Int,
) : Function2<Any?, Continuation<Any?>, Any?> {

    override fun invoke(scope: Any?, completion: Continuation<Any?>): Any? = ::watch.startCoroutineUninterceptedOrReturn(completion)

    private suspend fun watch(): Any? {
        while (!done.isCompleted) {
            if (TaskRepository.canceledTaskIds.containsKey(info.taskId)) {
                done.complete(TaskStatus.canceled)
            } else if (info.taskId in TaskRepository.pauseTaskIds) {
                done.complete(TaskStatus.paused)
            }
            delay(50)
        }
        return Unit
    }
}
