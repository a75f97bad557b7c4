/*
 * Keeps TaskHelpers.cleanup's resume value and state across suspension. On resume it calls cleanup
 * again with two null arguments and itself.
 */
package app.downloader2;

import app.worker.TaskHelpers;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskHelpers.cleanup.
 */
public final class RunnerContinuationF extends ContinuationImpl {

    public int state;
    public Object value;
    public final TaskHelpers runner;

    public RunnerContinuationF(TaskHelpers runner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.runner = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the lower bits of state stay as saved.
        this.state |= Integer.MIN_VALUE;
        return this.runner.cleanup(null, null, this);
    }
}
