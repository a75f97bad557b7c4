package l7;

/**
 * Stand-in for kotlin's shrunk throw helpers (h throws IllegalStateException, p and c
 * IllegalArgumentException), merged with the events media3's audio output sends its listeners
 * (made with the event's code, a).
 */
public final class b_2 {
    public final int a;

    public b_2(int code) {
        this.a = code;
    }

    public static void h(String message) {
        throw new IllegalStateException(message);
    }

    public static void p(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void c() {
        throw new IllegalArgumentException();
    }
}
