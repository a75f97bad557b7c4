package p7;

/** Stand-in for the owner side of a p7.e_2 step (library unknown): k tells whether its key stays registered. */
public interface d_2 {
    boolean k();
}
