/*
 * A suspend lambda with a coroutine-scope receiver. When run, it hands entries to channelResult.b
 * once and finishes with Unit. invoke and create both work on a fresh copy made by h rather than
 * on this instance. invokeSuspend has no suspension point, so one call runs the body from start to
 * end.
 */
package app.archive;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * All three kinds do the same work: they pass `entries` to channelResult.b. The kind is only
 * carried through h.
 */
public final class LibraryReportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects which of the coroutine bodies this instance runs.
    public final int kind;
    public final k8.l_2 channelResult;
    /**
     * The field is declared as Object, but the constructor accepts only a Map, which h casts back
     * when copying.
     */
    public final Object entries;

    public LibraryReportCoroutine(k8.l_2 channelResult, Map entries, Continuation continuation, int kind) {
        // Arity 2 covers the receiver and the continuation, matching Function2.
        super(2, continuation);
        this.kind = kind;
        this.channelResult = channelResult;
        this.entries = entries;
    }

    // kotlin's create takes the value first.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        // create only reorders its arguments for h.
        return h(completion, value);
    }

    public final Continuation h(Continuation completion, Object value) {
        // The copy gets the new completion; the receiver value is ignored.
        switch (this.kind) {
            case 0:
                return new LibraryReportCoroutine(this.channelResult, (Map) this.entries, completion, 0);
            case 1:
                return new LibraryReportCoroutine(this.channelResult, (Map) this.entries, completion, 1);
            default:
                return new LibraryReportCoroutine(this.channelResult, (Map) this.entries, completion, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Every kind first passes the incoming result to i5.g_2.U and then reports entries, so the
        // kind never changes what is reported.
        switch (this.kind) {
            case 0:
                i5.g_2.U(result);
                this.channelResult.b(this.entries);
                return Unit.INSTANCE;
            case 1:
                i5.g_2.U(result);
                this.channelResult.b(this.entries);
                return Unit.INSTANCE;
            default:
                i5.g_2.U(result);
                this.channelResult.b(this.entries);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        // The receiver must be an aa.y, or the cast throws before any body runs. Every kind
        // discards the body's result and returns Unit.
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) receiver;
        // The receiver is cast to CoroutineScope, so a receiver of any other type throws
        // ClassCastException before any copy is made.
        Continuation completion = (Continuation) continuation;
        switch (this.kind) {
            case 0:
                {
                    LibraryReportCoroutine coroutine = (LibraryReportCoroutine) h(completion, scope);
                    Unit unit = Unit.INSTANCE;
                    // The copy's body runs synchronously on the calling thread, so entries are
                    // reported before invoke returns. Its own return value is dropped.
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
            case 1:
                {
                    LibraryReportCoroutine coroutine = (LibraryReportCoroutine) h(completion, scope);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
            default:
                {
                    LibraryReportCoroutine coroutine = (LibraryReportCoroutine) h(completion, scope);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
                }
        }
    }
}
