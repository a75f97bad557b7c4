package g9;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * kotlin's SuspendLambda under its shrunk member names: g is invoke, h is create (completion
 * first), k is invokeSuspend.
 */
public abstract class g_2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public g_2(int arity, Continuation completion) {
        super(arity, completion);
    }

    public abstract Object g(Object p1, Object p2);

    public abstract Continuation h(Continuation completion, Object value);

    public abstract Object k(Object result);

    @Override
    public final Object invoke(Object p1, Object p2) {
        return g(p1, p2);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return h(completion, value);
    }

    @Override
    protected final Object invokeSuspend(Object result) {
        return k(result);
    }
}
