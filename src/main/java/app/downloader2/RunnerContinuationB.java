/*
 * Keeps TaskHelpers.loadPending's context, Mutex, index, result and state across suspension. On
 * resume it calls loadPending again with a null argument and itself.
 */
package app.downloader2;

import android.content.Context;

import app.worker.TaskHelpers;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskHelpers.loadPending.
 */
public final class RunnerContinuationB extends ContinuationImpl {
    public final TaskHelpers owner;
    public int index;
    public kotlinx.coroutines.sync.Mutex mutex;
    public Object result;
    public int state;
    public Context context;

    public RunnerContinuationB(TaskHelpers owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit, so the lower bits of state are left as they were.
        this.state |= Integer.MIN_VALUE;
        return this.owner.loadPending(null, this);
    }
}
