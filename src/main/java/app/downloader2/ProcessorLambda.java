/*
 * Arity-2 suspend lambda whose run returns whatever owner.holder.supplier.get() yields at that
 * moment. Invoke first asks create for a fresh instance bound to the given continuation, then runs
 * invokeSuspend with Unit. The scope argument is dropped along the way. The copy keeps the same
 * owner, and both switch branches do the same work.
 */
package app.downloader2;

import app.downloader.DownloadContext;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend lambda that returns the value currently held by the download context.
 */
public final class ProcessorLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Picks the switch branch; create keeps 0 and maps every other value to 1, e.g. kind 7 becomes
     * 1 in the copy.
     */
    public final int kind;

    public final DownloadContext owner;

    public ProcessorLambda(DownloadContext owner, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        int value = this.kind;
        return switch (value) {
            case 0 ->
                    ((ProcessorLambda) this.create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default ->
                    ((ProcessorLambda) this.create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        };
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {

        int kind = this.kind;
        return switch (kind) {
            case 0 -> (Continuation) (new ProcessorLambda(this.owner, continuation, 0));
            default -> (Continuation) (new ProcessorLambda(this.owner, continuation, 1));
        };
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int kind = this.kind;
        return switch (kind) {
            case 0 -> {
                // A failed resume result is rethrown here, before the supplier is read.
                ResultKt.throwOnFailure(result);
                yield this.owner.holder.supplier.get();
            }
            default -> {
                ResultKt.throwOnFailure(result);
                yield this.owner.holder.supplier.get();
            }
        };
    }
}
