/*
 * When run, this arity-1 suspend lambda logs that a status update could not be posted. It encodes
 * the captured TaskStatusUpdate with the default Json instance and its companion serializer.
 * TaskHelpers.store files the JSON under the status-update map key in the captured preferences.
 * The task record supplies only the entry key, its taskId. Invoke builds a fresh copy bound to the
 * given continuation and runs it immediately with Unit.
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
 * Stores a status update locally when it could not be posted.
 */
public final class StoreStatusUpdate extends SuspendLambda implements Function1<Object, Object> {
    public final SharedPreferences preferences;
    public final TaskInfo taskRecord;
    public final TaskStatusUpdate statusUpdate;

    public StoreStatusUpdate(TaskInfo taskRecord, TaskStatusUpdate statusUpdate,
                             SharedPreferences preferences,
                             Continuation continuation) {
        super(1, continuation);
        this.taskRecord = taskRecord;
        this.statusUpdate = statusUpdate;
        this.preferences = preferences;
    }

    @Override
    public final Object invoke(Object continuation) {
        return new StoreStatusUpdate(this.taskRecord, this.statusUpdate, this.preferences,
                (Continuation) continuation)
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before anything is logged or stored.
        ResultKt.throwOnFailure(result);
        Log.d("TaskRunner", "Could not post status update -> storing locally");
        // Only statusUpdate is encoded; taskRecord contributes just its id as the key.
        TaskHelpers.store("com.bbflight.background_downloader.statusUpdateMap.v2",
                this.taskRecord.taskId,
                Json.Default.encodeToString(TaskStatusUpdate.Companion.serializer(),
                        this.statusUpdate),
                this.preferences);
        return Unit.INSTANCE;
    }
}
