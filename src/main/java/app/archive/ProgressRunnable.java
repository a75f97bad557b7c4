/*
 * Carries one progress update and, when run, calls onExtractProgress on the Flutter channel with a
 * map of current, total and fileName. ExtractProgressListener posts one instance per update
 * through a Handler, so the call happens on that handler's thread.
 */
package app.archive;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class ProgressRunnable implements Runnable {
    public final MethodChannel sink;
    public final int current;
    public final int total;
    public final String fileName;

    public ProgressRunnable(MethodChannel sink, int current, int total, String fileName) {
        this.sink = sink;
        this.current = current;
        this.total = total;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        Map params = MapsKt.mapOf(
            new Pair("current", current),
            new Pair("total", total),
            new Pair("fileName", fileName)
        );
        // With a null result callback, any reply or error from the Dart side goes unobserved.
        this.sink.invokeMethod("onExtractProgress", params, null);
    }
}
