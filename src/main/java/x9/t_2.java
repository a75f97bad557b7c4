package x9;

import kotlin.text.StringsKt;

/** Stand-in for the shrunk kotlin.text.StringsKt number-conversion facade. */
public final class t_2 {
    private t_2() {
    }

    public static Integer w(String s) {
        return StringsKt.toIntOrNull(s);
    }

    public static Long x(String s) {
        return StringsKt.toLongOrNull(s);
    }
}
