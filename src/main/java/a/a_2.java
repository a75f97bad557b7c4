package a;

import kotlin.ExceptionsKt;

/** Stand-in for kotlin.ExceptionsKt. */
public final class a_2 {
    private a_2() {
    }

    public static String Z(Throwable throwable) {
        return ExceptionsKt.stackTraceToString(throwable);
    }
}
