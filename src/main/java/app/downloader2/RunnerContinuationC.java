/*
 * Holds TaskRunner.drainQueue's resume value, state and an ArrayList across suspension. On resume
 * it calls drainQueue again with two null arguments and itself.
 */
package app.downloader2;

import java.util.ArrayList;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskRunner.drainQueue.
 */
public final class RunnerContinuationC extends ContinuationImpl {
    public Object value;
    public int state;
    public ArrayList list;

    public final TaskRunner runner;

    public RunnerContinuationC(TaskRunner runner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.runner = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the other bits of state are left as they were.
        this.state |= Integer.MIN_VALUE;
        return this.runner.drainQueue(null, null, this);
    }
}
