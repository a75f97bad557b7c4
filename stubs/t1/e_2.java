package t1;

/** Stand-in for the locked part of m1.w_2 case 10's work (library unknown): a the lock, b what runs under it first. */
public abstract class e_2 {
    public final Object a = new Object();

    public abstract void b();
}
