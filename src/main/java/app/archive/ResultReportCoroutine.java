/*
 * Answers a Flutter method-channel result with one of three fixed replies chosen by state: success
 * with 0L, a CANCELLED error, or a WRONG_PASSWORD error. create copies the callback with the new
 * completion and clamps state: 0 and 1 are kept, and anything else becomes 2. invoke runs that
 * copy's invokeSuspend once with Unit and returns Unit.
 */
package app.archive;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ResultReportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects which of the merged coroutine bodies runs.
    public final int state;
    public final MethodChannel.Result callback;

    public ResultReportCoroutine(MethodChannel.Result callback, Continuation completion, int state) {
        super(2, completion);
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int state = this.state;
        Continuation completion = (Continuation) continuation;
        switch (state) {
            case 0: {
                ResultReportCoroutine coroutine = (ResultReportCoroutine) create(completion, scope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                ResultReportCoroutine coroutine = (ResultReportCoroutine) create(completion, scope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                ResultReportCoroutine coroutine = (ResultReportCoroutine) create(completion, scope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    // kotlin's create takes the value first.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }

    public final Continuation create(Continuation completion, Object value) {
        int state = this.state;
        switch (state) {
            case 0: return new ResultReportCoroutine(callback, completion, 0);
            case 1: return new ResultReportCoroutine(callback, completion, 1);
            // Example: state 7 gives a copy with state 2, which replies WRONG_PASSWORD.
            default: return new ResultReportCoroutine(callback, completion, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int state = this.state;
        switch (state) {
            case 0: {
                ResultKt.throwOnFailure(result);
                // The success value is a boxed Long zero, not an Integer.
                Long zero = new Long(0L);
                callback.success(zero);
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                // The message "解压已取消" means the extraction was cancelled; no details are sent.
                callback.error("CANCELLED", "解压已取消", null);
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(result);
                // Same code and message as the wrong-password reply in ErrorReportCoroutine, but
                // with null details.
                callback.error("WRONG_PASSWORD", "密码错误", null);
                return Unit.INSTANCE;
            }
        }
    }
}
