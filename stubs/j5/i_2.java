package j5;

/** Stand-in for a completion signal (library unknown): a is called once m1.w_2 case 16's runnable has run. */
public interface i_2 {
    void a();
}
