/*
 * Keeps TaskHelpers.enqueueAll's WorkManager, context, item iterable and its iterator across
 * suspension. On resume it calls enqueueAll again with two null arguments and itself.
 */
package app.downloader2;

import android.content.Context;

import java.util.Iterator;

import androidx.work.WorkManager;
import app.worker.TaskHelpers;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskHelpers.enqueueAll.
 */
public final class RunnerContinuationL extends ContinuationImpl {

    public WorkManager workManager;

    public Object value;

    public Iterable items;
    public Iterator iterator;

    public int state;

    public Context context;

    public final TaskHelpers owner;

    public RunnerContinuationL(TaskHelpers owner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // Sets only the sign bit; the other bits of state are left as they were.
        this.state |= Integer.MIN_VALUE;
        return owner.enqueueAll(null, null, this);
    }
}
