package lang;

import kotlin.jdk7.AutoCloseableKt;

/** Stand-in for kotlin.jdk7.AutoCloseableKt. */
public final class AutoCloseables {
    private AutoCloseables() {
    }

    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        AutoCloseableKt.closeFinally(closeable, cause);
    }
}
