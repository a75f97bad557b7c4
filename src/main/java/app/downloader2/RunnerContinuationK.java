/*
 * Holds TaskListener.dispatch's resume value, state and a second TaskListener field across
 * suspension. On resume it calls static dispatch with the listener, a null argument and itself.
 */
package app.downloader2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskListener.dispatch.
 */
public final class RunnerContinuationK extends ContinuationImpl {
    public Object value;
    public int state;
    public TaskListener store;
    public final TaskListener listener;


    public RunnerContinuationK(TaskListener listener, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.listener = listener;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the lower bits of state stay as saved.
        this.state |= Integer.MIN_VALUE;
        return TaskListener.dispatch(this.listener, null, this);
    }
}
