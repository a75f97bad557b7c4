/*
 * Static Java-facing wrappers over Kotlin's String replace, startsWith, endsWith and equals. B
 * always matches characters case-sensitively, and z always compares ignoring case.
 */
package x9;

import kotlin.text.StringsKt;

/** Stand-in for the shrunk kotlin.text.StringsKt (StringsJVM) facade. */
public final class u {
    private u() {
    }

    public static String A(String s, String oldValue, String newValue, boolean ignoreCase) {
        return StringsKt.replace(s, oldValue, newValue, ignoreCase);
    }

    public static String B(String s, char oldChar, char newChar) {
        return StringsKt.replace(s, oldChar, newChar, false);
    }

    public static boolean C(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean y(String s, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(s, suffix, ignoreCase);
    }

    /**
     * Two nulls compare equal, and null against a non-null does not.
     */
    public static boolean z(String s, String other) {
        return StringsKt.equals(s, other, true);
    }
}
