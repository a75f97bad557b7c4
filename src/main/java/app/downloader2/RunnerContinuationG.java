/*
 * Holds TaskRunner.rescheduleAll's context, preferences, list, iterator, current entry and state
 * across suspension. On resume it calls rescheduleAll again with two null arguments and itself.
 */
package app.downloader2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskRunner.rescheduleAll.
 */
public final class RunnerContinuationG extends ContinuationImpl {

    public Context context;
    public SharedPreferences preferences;
    public List list;
    public Iterator iterator;
    public TaskInfo entry;
    public Object value;
    public int state;
    public int flag;

    public final TaskRunner runner;

    public RunnerContinuationG(TaskRunner runner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.runner = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        // The sign bit goes on flag; state is left unchanged here.
        this.flag |= Integer.MIN_VALUE;
        return this.runner.rescheduleAll(null, null, this);
    }
}
