/*
 * Holds TaskHelpers.pollTasks's resume value and state across suspension. On resume it calls
 * pollTasks again with two null arguments and itself.
 */
package app.downloader2;

import app.worker.TaskHelpers;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskHelpers.pollTasks.
 */
public final class RunnerContinuationM extends ContinuationImpl {

    public Object value;
    public int state;

    public final TaskHelpers owner;

    public RunnerContinuationM(TaskHelpers owner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the lower bits of state keep their value.
        this.state |= Integer.MIN_VALUE;
        return this.owner.pollTasks(null, null, this);
    }
}
