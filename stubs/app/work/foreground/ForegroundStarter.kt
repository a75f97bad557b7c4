// Stand-in for WorkManager internals (kind 1): moves expedited work to the foreground with the
// worker's foreground info.
package app.work.foreground

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec

class ForegroundStarter {
    /**
     * Unlike WorkManager's foreground step, this checks neither that the work is expedited nor the
     * API level, so any call asks for foreground.
     */
    fun startForeground(context: Context, workSpec: WorkSpec, worker: ListenableWorker) {
        val info = worker.foregroundInfoAsync.get()
            ?: throw IllegalStateException("Worker was marked important (${workSpec.workerClassName}) but did not provide ForegroundInfo")
        worker.setForegroundAsync(info).get()
    }
}
