/*
 * Forwards string checks and splits to Kotlin's StringsKt functions, filling in the defaults that
 * Kotlin would supply. The substring helpers return the whole input when the delimiter is missing.
 */
package text;

import kotlin.text.StringsKt;

/** Stand-in for kotlin.text.StringsKt (search and trim functions); an int mask marks arguments left at their default. */
public final class CharSearch {
    private CharSearch() {
    }

    public static boolean isBlank(CharSequence s) {
        return StringsKt.isBlank(s);
    }

    public static CharSequence trim(CharSequence s) {
        return StringsKt.trim(s);
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    public static int indexOf(CharSequence s, String str, int startIndex, boolean ignoreCase, int mask) {
        // Mask bit 2 replaces startIndex with 0, and bit 4 forces a case-sensitive search. For
        // example, mask 6 searches case-sensitively from 0 whatever was passed; -1 means not
        // found.
        return StringsKt.indexOf(s, str, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    public static String substringAfter(String s, String delimiter) {
        // substringAfter("a=b=c", "=") gives "b=c", the text after the first match; with no "=",
        // the input comes back unchanged.
        return StringsKt.substringAfter(s, delimiter, s);
    }

    public static String substringAfter(String s, char delimiter) {
        return StringsKt.substringAfter(s, delimiter, s);
    }

    public static String substringBefore(String s, char delimiter) {
        // substringBefore("k:v", ':') gives "k"; without ':', the whole string is returned.
        return StringsKt.substringBefore(s, delimiter, s);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }
}
