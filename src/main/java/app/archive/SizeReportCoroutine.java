/*
 * Replies on a Flutter method-channel result with a size fixed at construction. invoke makes a
 * fresh copy through create, which keeps callback and size and takes the new completion. It then
 * runs that copy's invokeSuspend once with Unit and returns Unit.
 */
package app.archive;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SizeReportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result callback;
    public final long size;

    public SizeReportCoroutine(MethodChannel.Result callback, long size, Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.size = size;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        SizeReportCoroutine coroutine = (SizeReportCoroutine) create((Continuation) continuation, scope);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    // kotlin's create takes the value first.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }

    public final Continuation create(Continuation completion, Object value) {
        return new SizeReportCoroutine(callback, size, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Throws if the coroutine was resumed with a failure; with the Unit from invoke it
        // returns, and the size is sent.
        ResultKt.throwOnFailure(result);
        // Boxed as Long before success, so for example a size of 1048576 reaches the callback as
        // that exact value.
        Long sizeValue = new Long(size);
        callback.success(sizeValue);
        return Unit.INSTANCE;
    }
}
