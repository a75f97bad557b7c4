/*
 * Coroutine body that answers a Flutter method call by passing its items list to success. The five
 * variants 0 to 4 all behave the same way: g asks h for a new instance bound to the continuation,
 * keeping the callback, the same list and the variant, then runs k on it.
 */
package app.archive;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public final class ScanSuspendLambda extends g9.g_2 {
    /**
     * Handed by reference to each instance h creates, so any change made to the list before k runs
     * shows up in the reply.
     */
    public final ArrayList items;
    public final MethodChannel.Result callback;
    public final int state;

    public ScanSuspendLambda(MethodChannel.Result cb, ArrayList items, kotlin.coroutines.Continuation c, int variant) {
        super(2, c);
        this.state = variant;
        this.callback = cb;
        this.items = items;
    }

    /**
     * Any state value above 3 comes back as variant 4 through the default branch, and the value
     * argument is ignored.
     */
    @Override
    public final kotlin.coroutines.Continuation h(kotlin.coroutines.Continuation continuation, Object value) {
        switch (this.state) {
            case 0:
                return new ScanSuspendLambda(this.callback, this.items, continuation, 0);
            case 1:
                return new ScanSuspendLambda(this.callback, this.items, continuation, 1);
            case 2:
                return new ScanSuspendLambda(this.callback, this.items, continuation, 2);
            case 3:
                return new ScanSuspendLambda(this.callback, this.items, continuation, 3);
            default:
                return new ScanSuspendLambda(this.callback, this.items, continuation, 4);
        }
    }

    /**
     * Every branch discards k's return value and answers a9.v_2.a.
     */
    @Override
    public final Object g(Object p1, Object p2) {
        switch (this.state) {
            case 0:
                ((ScanSuspendLambda) h((kotlin.coroutines.Continuation) p2, (kotlinx.coroutines.CoroutineScope) p1)).k(a9.v_2.a);
                return a9.v_2.a;
            case 1:
                ((ScanSuspendLambda) h((kotlin.coroutines.Continuation) p2, (kotlinx.coroutines.CoroutineScope) p1)).k(a9.v_2.a);
                return a9.v_2.a;
            case 2:
                ((ScanSuspendLambda) h((kotlin.coroutines.Continuation) p2, (kotlinx.coroutines.CoroutineScope) p1)).k(a9.v_2.a);
                return a9.v_2.a;
            case 3:
                ((ScanSuspendLambda) h((kotlin.coroutines.Continuation) p2, (kotlinx.coroutines.CoroutineScope) p1)).k(a9.v_2.a);
                return a9.v_2.a;
            default:
                ((ScanSuspendLambda) h((kotlin.coroutines.Continuation) p2, (kotlinx.coroutines.CoroutineScope) p1)).k(a9.v_2.a);
                return a9.v_2.a;
        }
    }

    /**
     * Each g call ends in exactly one success call with the list, so a second g call with the same
     * callback would answer the same Flutter call twice.
     */
    @Override
    public final Object k(Object obj) {
        switch (this.state) {
            case 0:
                i5.g_2.U(obj);
                this.callback.success(this.items);
                return a9.v_2.a;
            case 1:
                i5.g_2.U(obj);
                this.callback.success(this.items);
                return a9.v_2.a;
            case 2:
                i5.g_2.U(obj);
                this.callback.success(this.items);
                return a9.v_2.a;
            case 3:
                i5.g_2.U(obj);
                this.callback.success(this.items);
                return a9.v_2.a;
            default:
                i5.g_2.U(obj);
                this.callback.success(this.items);
                return a9.v_2.a;
        }
    }
}
