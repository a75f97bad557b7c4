/*
 * Replies on a Flutter method-channel result with a map given at construction. Both states run the
 * same body, a single success(info), so the reply does not depend on state. create keeps 0 as 0
 * and turns every other value into 1. invoke makes a fresh copy via create with the new
 * completion, runs its invokeSuspend once with Unit, and returns Unit.
 */
package app.archive;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.Map;

public final class MapReportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects which of the merged coroutine bodies runs.
    public final int state;
    public final MethodChannel.Result callback;
    /**
     * Passed to success as is; every copy made by create shares this same map object.
     */
    public final Map info;

    public MapReportCoroutine(MethodChannel.Result callback, Map info, Continuation completion, int state) {
        super(2, completion);
        this.state = state;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int state = this.state;
        Continuation completion = (Continuation) continuation;
        switch (state) {
            case 0: {
                MapReportCoroutine coroutine = (MapReportCoroutine) create(completion, scope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                MapReportCoroutine coroutine = (MapReportCoroutine) create(completion, scope);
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
            case 0: {
                Map map = info;
                return new MapReportCoroutine(callback, map, completion, 0);
            }
            default: {
                Map map = info;
                // Any non-zero state becomes 1 here; for example, a coroutine built with 5 yields
                // a copy with state 1.
                return new MapReportCoroutine(callback, map, completion, 1);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (state) {
            case 0: {
                // Throws if the coroutine was resumed with a failure; with the Unit from invoke it
                // returns, and the reply is sent.
                ResultKt.throwOnFailure(result);
                callback.success(info);
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(result);
                callback.success(info);
                return Unit.INSTANCE;
            }
        }
    }
}
