package app.util;

import kotlin.text.StringsKt;

/** Stand-in for kotlin.text.StringsKt.dropLast and shrunk string concatenation. */
public final class Strings {
    private Strings() {
    }

    public static String dropEnd(int n, int minLength, String s) {
        return StringsKt.dropLast(s, n);
    }

    public static String dropLast(int n, int minLength, String s) {
        return StringsKt.dropLast(s, n);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
