/*
 * Saves TaskRunner.runStep's resume result, a state int and a Mutex across a suspension. On resume
 * it calls static runStep again with the runner and itself.
 */
package app.downloader2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskRunner.runStep.
 */
public final class RunnerContinuationA extends ContinuationImpl {
    public int state;
    public Object value;

    public kotlinx.coroutines.sync.Mutex mutex;
    public final TaskRunner runner;

    public RunnerContinuationA(TaskRunner runner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.runner = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the lower bits of state keep their saved value.
        this.state |= Integer.MIN_VALUE;
        return TaskRunner.runStep(this.runner, this);
    }
}
