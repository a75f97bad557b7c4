package p7;

/**
 * Stand-in for a task of a library the shrinker merged in (which one isn't known), as m1.w_2 cases
 * 6 and 7 use it: f its current step, e what runs when it changes.
 */
public final class f_2 {
    public e_2 f;
    public Runnable e;
}
