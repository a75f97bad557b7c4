package p7;

/** Stand-in for a step of a p7.f_2 task (library unknown): b runs it, a is its owner, a() its key. */
public final class e_2 {
    public final Runnable b;
    public final o7.d_2 a;
    private final Object key;

    public e_2(Runnable action, o7.d_2 owner, Object key) {
        this.b = action;
        this.a = owner;
        this.key = key;
    }

    public Object a() {
        return key;
    }
}
