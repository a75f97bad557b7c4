/*
 * Carries TaskHelpers.processTask's working values across suspension points. These are the task
 * record, three status values, task state, preferences, context, task id, url, file path, headers,
 * download context, retry count and a flag. Three ints sit beside them. On resume it stores the
 * result and sets the sign bit of state. Then it calls processTask again with ten null arguments
 * and itself, so only fields saved here carry the data forward.
 */
package app.downloader2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import app.downloader.DownloadContext;
import app.worker.TaskHelpers;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Suspension state of TaskHelpers.processTask.
 */
public final class RunnerContinuationD extends ContinuationImpl {
    public TaskInfo origin;
    public Object result;
    public TaskStatus stepOne;
    public TaskStatusUpdate stepTwo;
    public TaskStatus nextStatus;
    public TaskState taskState;
    public SharedPreferences preferences;
    public Context context;
    public String taskId;
    public String url;
    public String filePath;
    public Map headers;
    public DownloadContext config;
    public Integer retries;
    public boolean flag;

    public int state;
    public int indexOne;
    public int indexTwo;

    public final TaskHelpers runner;

    public RunnerContinuationD(TaskHelpers runner, ContinuationImpl continuation) {
        super(continuation);
        this.runner = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit; indexOne and indexTwo are untouched.
        this.state |= Integer.MIN_VALUE;
        return this.runner.processTask(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                this
        );
    }
}
