package text;

import kotlin.text.StringsKt;

/** Stand-in for kotlin.text.StringsKt (StringsJVM: equals, replace, startsWith, endsWith). */
public final class TextMatch {
    private TextMatch() {
    }

    public static boolean sameText(String s, String other) {
        return StringsKt.equals(s, other, true);
    }

    public static String replace(String s, String oldValue, String newValue, boolean ignoreCase) {
        return StringsKt.replace(s, oldValue, newValue, ignoreCase);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(s, suffix, ignoreCase);
    }
}
