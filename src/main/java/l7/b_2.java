package l7;

/** Stand-in for kotlin's shrunk throw helpers: h throws IllegalStateException, p IllegalArgumentException. */
public final class b_2 {
    private b_2() {
    }

    public static void h(String message) {
        throw new IllegalStateException(message);
    }

    public static void p(String message) {
        throw new IllegalArgumentException(message);
    }
}
