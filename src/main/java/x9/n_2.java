package x9;

import kotlin.text.StringsKt;

/** Stand-in for the shrunk kotlin.text.StringsKt indent facade. */
public final class n_2 {
    private n_2() {
    }

    public static String t(String s) {
        return StringsKt.trimIndent(s);
    }
}
