/*
 * Keeps TaskRunner.prepare's Mutex, task id, url and state across suspension. On resume it calls
 * static prepare with the runner, a null argument and itself.
 */
package app.downloader2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskRunner.prepare.
 */
public final class RunnerContinuationJ extends ContinuationImpl {

    public int state;

    public kotlinx.coroutines.sync.Mutex mutex;
    public Object value;

    public String taskId;
    public String url;
    public final TaskRunner runner;

    public RunnerContinuationJ(TaskRunner runner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.runner = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the rest of state is unchanged.
        this.state |= Integer.MIN_VALUE;
        return TaskRunner.prepare(this.runner, null, this);
    }
}
