package format;

/** Stand-in for shrunk string concatenation. */
public final class TextJoin {
    private TextJoin() {
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String withInt(int value, String prefix) {
        return prefix + value;
    }
}
