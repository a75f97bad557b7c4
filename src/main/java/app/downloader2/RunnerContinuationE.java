/*
 * Holds TaskHelpers.reschedule's values across suspension. These are an iterator, a list, a
 * boolean ref, a task id and record, a map, a context, WorkManager and JobScheduler. On resume it
 * calls reschedule again with three null arguments and itself.
 */
package app.downloader2;

import android.app.job.JobScheduler;
import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import androidx.work.WorkManager;
import app.worker.TaskHelpers;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskHelpers.reschedule.
 */
public final class RunnerContinuationE extends ContinuationImpl {
    public Iterator iterator;
    public Object list;
    public kotlin.jvm.internal.Ref.BooleanRef lookup;
    public String taskId;
    public Object value;
    public Object result;
    public TaskInfo task;
    public Map map;
    public Context context;
    public WorkManager client;
    public JobScheduler scheduler;

    public int state;
    public int state2;

    public final TaskHelpers owner;

    public RunnerContinuationE(TaskHelpers owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit goes on state2; the field named state is not touched here.
        this.state2 |= Integer.MIN_VALUE;
        return this.owner.reschedule(null, null, null, this);
    }
}
