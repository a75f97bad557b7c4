package e1;

/** Stand-in for media3's Assertions: i is checkArgument, t checkState. */
public final class i_2 {
    private i_2() {
    }

    public static void i(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void t(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
