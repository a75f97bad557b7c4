package t1;

/** Stand-in for the first part of m1.w_2 case 10's work (library unknown): g runs outside the lock. */
public interface k_2 {
    void g();
}
