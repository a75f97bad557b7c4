/*
 * When run, this arity-1 suspend lambda logs that a progress update could not be posted. It then
 * wraps the captured task record, progress and expected file size in a ProgressRecord. That record
 * is encoded with the default Json instance and ProgressRecord's serializer. TaskHelpers.store
 * gets the JSON with the task's id, the captured preferences and the progress-update map key.
 * Invoke builds a fresh copy bound to the given continuation and runs it at once with Unit.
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
 * Stores a progress update locally when it could not be posted.
 */
public final class StoreProgressUpdate extends SuspendLambda implements Function1<Object, Object> {
    public final SharedPreferences preferences;
    public final TaskInfo taskRecord;
    /**
     * Copied into the ProgressRecord unchanged; nothing here checks its range.
     */
    public final double progress;
    public final long expectedFileSize;

    /**
     * Arity 1 means only the continuation is passed in; the task record, progress, expected file size and
     * preferences are captured here so the store can run later.
     */
    public StoreProgressUpdate(TaskInfo taskRecord, double progress, long expectedFileSize, SharedPreferences preferences,
                               Continuation continuation) {
        super(1, continuation);
        this.taskRecord = taskRecord;
        this.progress = progress;
        this.expectedFileSize = expectedFileSize;
        this.preferences = preferences;
    }

    @Override
    public final Object invoke(Object continuation) {
        return new StoreProgressUpdate(
                this.taskRecord,
                this.progress,
                this.expectedFileSize,
                this.preferences,
                (Continuation) continuation
        ).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before anything is logged or stored.
        ResultKt.throwOnFailure(result);
        Log.d("TaskRunner", "Could not post progress update -> storing locally");
        // taskRecord.taskId is the entry key, and the JSON string is the stored value.
        TaskHelpers.store(
                "com.bbflight.background_downloader.progressUpdateMap.v2",
                taskRecord.taskId,
                Json.Default.encodeToString(
                        ProgressRecord.Companion.serializer(),
                        new ProgressRecord(taskRecord, progress, expectedFileSize)
                ),
                preferences
        );
        return Unit.INSTANCE;
    }
}
