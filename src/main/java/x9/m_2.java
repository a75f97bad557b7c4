/*
 * Static wrappers that let Java call Kotlin string functions without Kotlin's default arguments.
 * Where a wrapper takes an int mask, a set bit means the matching argument is ignored and the
 * default is used instead. Most wrappers fix ignoreCase to false.
 */
package x9;

import java.util.List;

import kotlin.text.StringsKt;

/** Stand-in for the shrunk kotlin.text.StringsKt facade; an int mask marks arguments left at their default. */
public final class m_2 {
    private m_2() {
    }

    public static boolean M(CharSequence s) {
        return StringsKt.isBlank(s);
    }

    public static CharSequence c0(CharSequence s) {
        return StringsKt.trim(s);
    }

    public static boolean D(CharSequence s, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    public static boolean E(CharSequence s, char c) {
        return StringsKt.contains(s, c, false);
    }

    public static int J(CharSequence s, char c, int startIndex, int mask) {
        // Bit 2 of mask discards startIndex and searches from 0, so J("a.b.c", '.', 3, 2) returns
        // 1.
        return StringsKt.indexOf(s, c, (mask & 2) != 0 ? 0 : startIndex, false);
    }

    public static int K(CharSequence s, String str, int startIndex, boolean ignoreCase, int mask) {
        // Bit 2 resets startIndex to 0 and bit 4 discards ignoreCase, which makes the search
        // case-sensitive.
        return StringsKt.indexOf(s, str, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static int N(int mask, CharSequence s, String str) {
        // mask is never read; the search always runs backward from the last index and is
        // case-sensitive.
        return StringsKt.lastIndexOf(s, str, s.length() - 1, false);
    }

    public static int O(CharSequence s, char c) {
        return StringsKt.lastIndexOf(s, c, s.length() - 1, false);
    }

    public static String R(String s, CharSequence prefix) {
        return StringsKt.removePrefix(s, prefix);
    }

    public static List<String> U(CharSequence s, String[] delimiters, int limit) {
        return StringsKt.split(s, delimiters, false, limit);
    }

    public static List<String> V(CharSequence s, char[] delimiters, int mask) {
        // mask is never read; a limit of 0 means the result is not capped.
        return StringsKt.split(s, delimiters, false, 0);
    }

    public static String X(String s, String delimiter) {
        // When delimiter is absent the whole of s comes back, so X("key", "=") is "key".
        return StringsKt.substringAfter(s, delimiter, s);
    }

    public static String Z(String s, char delimiter) {
        // Returns the part before the first delimiter, or the whole of s when there is none.
        return StringsKt.substringBefore(s, delimiter, s);
    }

    public static String b0(int n, String s) {
        // Gives the whole of s when n is at least its length; Kotlin throws
        // IllegalArgumentException for a negative n.
        return StringsKt.take(s, n);
    }

    public static String f0(String s, char c) {
        // Strips only leading copies of c, so f0("//a/", '/') gives "a/".
        return StringsKt.trimStart(s, c);
    }
}
