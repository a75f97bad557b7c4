package app.checks;

/** Stand-in for the shrunk throw helpers of kotlin's require/error/checkNotNull (and Guava's Preconditions). */
public final class IllegalStateHandler {
    private IllegalStateHandler() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgumentDefault() {
        throw new IllegalArgumentException();
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }
}
