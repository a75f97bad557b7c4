/*
 * Holds TaskHelpers.processBatch's Mutex, MethodChannel, task record, status update, task id and
 * index across suspension. On resume it calls processBatch again with four null arguments and
 * itself.
 */
package app.downloader2;

import io.flutter.plugin.common.MethodChannel;
import app.worker.TaskHelpers;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskHelpers.processBatch.
 */
public final class RunnerContinuationI extends ContinuationImpl {
    public kotlinx.coroutines.sync.Mutex mutex;
    public MethodChannel client;
    public TaskInfo task;
    public TaskStatusUpdate statusUpdate;

    public String taskId;

    public int index;

    public Object value;
    public int state;

    public final TaskHelpers runner;

    public RunnerContinuationI(TaskHelpers runner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.runner = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the lower bits of state stay as saved.
        this.state |= Integer.MIN_VALUE;
        return this.runner.processBatch(null, null, null, null, this);
    }
}
