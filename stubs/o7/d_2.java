package o7;

/** Stand-in for the owner of a p7.e_2 step (library unknown): h is its p7.d_2 side. */
public final class d_2 {
    public Object h;
}
