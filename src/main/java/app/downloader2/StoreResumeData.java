/*
 * When run, this arity-1 suspend lambda logs that resume data could not be posted. It then encodes
 * the whole captured ResumeTask as JSON with the default Json instance and ResumeTask's
 * serializer. The JSON goes to TaskHelpers.store under the resume-data map key, keyed by the id of
 * the task inside it. Invoke makes a fresh copy bound to the given continuation and runs it with
 * Unit.
 */
package app.downloader2;

import android.content.SharedPreferences;
import android.util.Log;

import kotlin.ResultKt;
import app.worker.TaskHelpers;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.Json;

/**
 * Stores resume data locally when it could not be posted.
 */
public final class StoreResumeData extends SuspendLambda implements Function1<Object, Object> {
    public final SharedPreferences preferences;
    public final ResumeTask resumeTask;

    public StoreResumeData(ResumeTask resumeTask, SharedPreferences preferences,
                           Continuation continuation) {
        super(1, continuation);
        this.resumeTask = resumeTask;
        this.preferences = preferences;
    }

    @Override
    public final Object invoke(Object continuation) {
        return new StoreResumeData(resumeTask, this.preferences, (Continuation) continuation)
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here, so nothing gets logged or stored.
        ResultKt.throwOnFailure(result);
        Log.d("TaskRunner", "Could not post resume data -> storing locally");
        // The key comes from resumeTask.task.taskId, so resumeTask and its task must be non-null.
        TaskHelpers.store("com.bbflight.background_downloader.resumeDataMap.v2",
                this.resumeTask.task.taskId,
                Json.Default
                        .encodeToString(ResumeTask.Companion.serializer(), this.resumeTask),
                preferences);
        return Unit.INSTANCE;
    }
}
