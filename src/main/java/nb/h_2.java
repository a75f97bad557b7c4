package nb;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** Stand-in for kotlin.io.CloseableKt. */
public final class h_2 {
    private h_2() {
    }

    public static void m(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
