/*
 * A single SuspendLambda class whose kind field picks one of ten small coroutine bodies. Kinds 0
 * and 1 report an error through a k8.l_2's d method, kind 2 compares StoreState versions, and kind
 * 3 removes preference keys or clears all preferences. Kinds 4 and 5 query or cancel WorkManager
 * work tagged "taskId=" plus an id, kind 6 moves a file, kind 7 reads the "_data" column for a
 * content Uri, and kind 8 opens a URL connection. The default, kind 9, launches a suspend block in
 * GlobalScope and waits on a CompletableDeferred. create and h build a fresh instance of the same
 * kind for each run, and invoke runs it through invokeSuspend.
 */
package app.archive;


import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.work.Operation;
import androidx.work.WorkManager;

import app.datastore.StoreState;
import app.datastore.StoredData;

import app.downloader2.TaskRepository;

import java.io.File;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class BackgroundTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects which of the coroutine bodies below this instance runs.
    public final int kind;
    /**
     * Input for the chosen body, such as the error to report, the key list, the task id, the
     * destination file, the Uri, the proxy or, for kind 9, the block to run.
     */
    public final Object argument;
    /**
     * Not final because kinds 2, 3 and 9 receive their target from the value passed to create,
     * after construction.
     */
    public Object target;

    /**
     * Always builds a kind 9 instance; target stays null until create supplies the scope.
     */
    public BackgroundTaskCoroutine(Function2 block, Continuation continuation) {
        super(2, continuation);
        this.kind = 9;
        this.argument = (SuspendLambda) block;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        // Kinds 0, 1 and 3 discard the body's result and return Unit; every other kind returns
        // what invokeSuspend returns.
        switch (this.kind) {
            case 0:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) h((Continuation) continuation, scope);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
            case 1:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) h((Continuation) continuation, scope);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
            case 2:
                {
                    StoreState state = (StoreState) receiver;
                    return ((BackgroundTaskCoroutine) h((Continuation) continuation, state)).invokeSuspend(Unit.INSTANCE);
                }
            case 3:
                {
                    MutablePreferences preferences = (MutablePreferences) receiver;
                    BackgroundTaskCoroutine coroutine = (BackgroundTaskCoroutine) h((Continuation) continuation, preferences);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
            case 4:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    return ((BackgroundTaskCoroutine) h((Continuation) continuation, scope)).invokeSuspend(Unit.INSTANCE);
                }
            case 5:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    return ((BackgroundTaskCoroutine) h((Continuation) continuation, scope)).invokeSuspend(Unit.INSTANCE);
                }
            case 6:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    return ((BackgroundTaskCoroutine) h((Continuation) continuation, scope)).invokeSuspend(Unit.INSTANCE);
                }
            case 7:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    return ((BackgroundTaskCoroutine) h((Continuation) continuation, scope)).invokeSuspend(Unit.INSTANCE);
                }
            case 8:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    return ((BackgroundTaskCoroutine) h((Continuation) continuation, scope)).invokeSuspend(Unit.INSTANCE);
                }
            default:
                {
                    kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
                    return ((BackgroundTaskCoroutine) h((Continuation) continuation, scope)).invokeSuspend(Unit.INSTANCE);
                }
        }
    }

    // kotlin's create takes the value first.
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Passes its arguments to h in swapped order.
        return h(continuation, value);
    }

    /**
     * Kinds 0, 1 and 4 to 8 copy this instance's target and argument and ignore value; kinds 2, 3
     * and 9 keep argument and take value as the new target.
     */
    public final Continuation h(Continuation continuation, Object value) {
        switch (this.kind) {
            case 0:
                return new BackgroundTaskCoroutine((k8.l_2) this.target, (Throwable) this.argument, continuation, 0);
            case 1:
                return new BackgroundTaskCoroutine((k8.l_2) this.target, (ExtractWorkerException) this.argument, continuation, 1);
            case 2:
                {
                    BackgroundTaskCoroutine coroutine = new BackgroundTaskCoroutine((StoreState) this.argument, continuation, 2);
                    coroutine.target = value;
                    return coroutine;
                }
            case 3:
                {
                    BackgroundTaskCoroutine coroutine = new BackgroundTaskCoroutine((List) this.argument, continuation, 3);
                    coroutine.target = value;
                    return coroutine;
                }
            case 4:
                return new BackgroundTaskCoroutine((WorkManager) this.target, (String) this.argument, continuation, 4);
            case 5:
                return new BackgroundTaskCoroutine((TaskRepository) this.target, (String) this.argument, continuation, 5);
            case 6:
                return new BackgroundTaskCoroutine((File) this.target, (File) this.argument, continuation, 6);
            case 7:
                return new BackgroundTaskCoroutine((Context) this.target, (Uri) this.argument, continuation, 7);
            case 8:
                return new BackgroundTaskCoroutine((URL) this.target, (Proxy) this.argument, continuation, 8);
            default:
                {
                    BackgroundTaskCoroutine coroutine = new BackgroundTaskCoroutine((Function2) (SuspendLambda) this.argument, continuation);
                    coroutine.target = value;
                    return coroutine;
                }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            int kind = this.kind;
            boolean matched = false;
            Unit unit = Unit.INSTANCE;
            String path = null;
            Object argument = this.argument;
            switch (kind) {
                case 0:
                    {
                        // Each body first passes the resume value to i5.g_2.U before doing its
                        // work.
                        i5.g_2.U(result);
                        k8.l_2 channelResult = (k8.l_2) this.target;
                        String message = ((Throwable) argument).getMessage();
                        // A Throwable with a null message is reported as "patch failed"; the code
                        // string is fixed and the third argument is always null.
                        channelResult.d("ARTEMIS_PATCH", message == null ? "patch failed" : message, null);
                        return unit;
                    }
                case 1:
                    {
                        i5.g_2.U(result);
                        k8.l_2 channelResult = (k8.l_2) this.target;
                        ExtractWorkerException report = (ExtractWorkerException) argument;
                        // The code and message are taken directly from the ExtractWorkerException.
                        channelResult.d(report.code, report.message, null);
                        return unit;
                    }
                case 2:
                    {
                        i5.g_2.U(result);
                        StoreState state = (StoreState) this.target;
                        // True only when the target is stored data whose version does not exceed
                        // the argument's version. Every other case returns false.
                        return state instanceof StoredData && state.version <= ((StoreState) argument).version ? true : matched;
                    }
                case 3:
                    {
                        MutablePreferences preferences = (MutablePreferences) this.target;
                        i5.g_2.U(result);
                        Iterable keys = (List) argument;
                        // A null list clears every preference, while an empty list removes
                        // nothing; each name is wrapped in a Preferences.Key before removal.
                        if (keys != null) {
                            for (String key : (Iterable<String>) keys) {
                                Preferences.Key preferenceKey = new Preferences.Key(key);
                                preferences.remove(preferenceKey);
                            }
                        } else {
                            preferences.clear();
                        }
                        return unit;
                    }
                case 4:
                    i5.g_2.U(result);
                    // The get call blocks the running thread until WorkManager returns the list of
                    // work infos for that tag.
                    return ((WorkManager) this.target).getWorkInfosByTag("taskId=" + (String) argument).get();
                case 5:
                    {
                        String taskId = (String) argument;
                        i5.g_2.U(result);
                        Context context = ((TaskRepository) this.target).applicationContext;
                        // An unset applicationContext raises UninitializedPropertyAccessException
                        // through Intrinsics, so the throw null after it is never reached.
                        if (context == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                            throw null;
                        }
                        Operation operation = WorkManager.getInstance(context).cancelAllWorkByTag("taskId=" + taskId);
                        // outcome starts as the Operation itself, so the warning below prints the
                        // operation rather than its result.
                        Object outcome = operation;
                        try {
                            // Waits for the cancellation to finish. On any failure, a warning is
                            // logged and the int returned by Log.w is returned boxed, instead of
                            // the operation's result.
                            outcome = operation.getResult().get();
                        } catch (Throwable e) {
                            int logged = Log.w("BackgroundDownloader",
                                    "Could not kill task wih id " + taskId + " in operation: " + outcome);
                            outcome = new Integer(logged);
                        }
                        return outcome;
                    }
                case 6:
                    i5.g_2.U(result);
                    // An existing destination is replaced, and the destination Path is returned;
                    // an IOException leaves through sneakyThrow unchanged.
                    return Files.move(((File) this.target).toPath(), ((File) argument).toPath(), StandardCopyOption.REPLACE_EXISTING);
                case 7:
                    {
                        i5.g_2.U(result);
                        // Only the "_data" column is requested, and only the first row is read.
                        String[] projection = {"_data"};
                        Cursor cursor = ((Context) this.target).getContentResolver().query((Uri) argument, projection, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                }
                            } catch (Throwable error) {
                                // A read error is rethrown after CloseableKt.closeFinally has received the cursor
                                // and the error. On success the cursor is closed explicitly below.
                                try {
                                    throw error;
                                } finally {
                                    kotlin.io.CloseableKt.closeFinally(cursor, error);
                                }
                            }
                            cursor.close();
                        }
                        // Null when the query returned no cursor or no rows.
                        return path;
                    }
                case 8:
                    {
                        i5.g_2.U(result);
                        URL url = (URL) this.target;
                        Proxy proxy = (Proxy) argument;
                        // A null proxy becomes Proxy.NO_PROXY, giving a direct connection.
                        return url.openConnection(proxy == null ? Proxy.NO_PROXY : proxy);
                    }
                default:
                    {
                        i5.g_2.U(result);
                        // The dispatcher is taken from the receiving scope's
                        // ContinuationInterceptor element; it is null when the scope has none.
                        kotlin.coroutines.CoroutineContext scopeContext = ((kotlinx.coroutines.CoroutineScope) this.target).getCoroutineContext();
                        kotlin.coroutines.ContinuationInterceptor.Key interceptorKey = kotlin.coroutines.ContinuationInterceptor.Key;
                        kotlin.coroutines.CoroutineContext.Element element = scopeContext.get(interceptorKey);
                        kotlinx.coroutines.CoroutineDispatcher dispatcher = (kotlinx.coroutines.CoroutineDispatcher) element;
                        Object outcome = dispatcher;
                        kotlinx.coroutines.CompletableDeferred deferred = aa.b0_2.a();
                        // The deferred and the block are both handed to a5.t_2, and the loop below
                        // watches only the deferred.
                        a5.t_2 body = new a5.t_2(deferred, (Function2) (SuspendLambda) argument, null);
                        kotlin.coroutines.CoroutineContext newContext = aa.b0_2.i(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, dispatcher, true);
                        kotlinx.coroutines.CoroutineDispatcher defaultDispatcher = kotlinx.coroutines.Dispatchers.getDefault();
                        // kotlinx.coroutines.Dispatchers.getDefault() is added only when the new context is not that element and
                        // holds nothing under interceptorKey.
                        kotlin.coroutines.CoroutineContext coroutineContext = newContext != defaultDispatcher && newContext.get(interceptorKey) == null ? newContext.plus(defaultDispatcher) : newContext;
                        // UNDISPATCHED starts the body at once on the current thread and runs it
                        // until its first suspension point.
                        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, coroutineContext, kotlinx.coroutines.CoroutineStart.UNDISPATCHED, body);
                        // If the block already finished during the undispatched start, the loop is
                        // skipped and getCompleted returns its value. Otherwise the result of
                        // aa.b0_2.u is returned, and an InterruptedException starts the check
                        // again.
                        while (!deferred.isCompleted()) {
                            try {
                                // Lets the InterruptedException thrown by the blocking call be caught.
                                if (false) {
                                    throw (InterruptedException) null;
                                }
                                outcome = aa.b0_2.u(dispatcher, new da.j(deferred, null, 9));
                            } catch (InterruptedException e) {
                                continue;
                            }
                            return outcome;
                        }
                        outcome = deferred.getCompleted();
                        return outcome;
                    }
            }
        } catch (Throwable thrown) {
            // The original Throwable, checked or not, is rethrown unwrapped; the declared return
            // type only lets the statement compile as a throw.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Used by h for kinds 0, 1 and 4 to 8, which carry both a target and an argument.
     */
    public BackgroundTaskCoroutine(Object target, Object argument, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Used by h for kinds 2 and 3, whose target is set after construction.
     */
    public BackgroundTaskCoroutine(Object argument, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.argument = argument;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the compiler requires no throws clause for the checked
        // exception.
        throw (T) thrown;
    }
}
