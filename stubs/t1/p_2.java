package t1;

import java.util.concurrent.atomic.AtomicReference;

/** Stand-in for the class m1.w_2 case 11 runs for (library unknown): y answers a method call with L, and R keeps the answer. */
public abstract class p_2 {
    public final AtomicReference<Object> R = new AtomicReference<>();
    public Object L;

    public abstract Object y(t7.a_2 call, Object value, int flags);
}
