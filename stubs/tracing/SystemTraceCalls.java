package tracing;

import android.os.Trace;

/** Stand-in for androidx.tracing's API 29 trace calls, over android.os.Trace. */
public final class SystemTraceCalls {
    private SystemTraceCalls() {
    }

    public static boolean isEnabled() {
        return Trace.isEnabled();
    }

    public static void beginAsyncSection(int cookie, String name) {
        Trace.beginAsyncSection(name, cookie);
    }

    public static void endAsyncSection(int cookie, String name) {
        Trace.endAsyncSection(name, cookie);
    }
}
