package s3;

import kotlin.text.CharsKt;

/** Stand-in for kotlin.text.CharsKt (CharJVM). */
public final class i_2 {
    private i_2() {
    }

    public static int c(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
