/*
 * Turns a progress Bundle from the extraction worker into a ProgressRunnable that reports to the
 * Dart channel; the kind chosen at construction decides whether invoke works at all.
 */
package app.callback;

import android.os.Bundle;

import app.archive.ProgressRunnable;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callbacks merged into one class; kind picks the body. Kind 2 takes the :archive
 * worker's progress Bundle {current, total, fileName} (message 101, on the main thread) to the
 * Dart side as onExtractProgress.
 */
public final class ExtractProgressCallback implements Function1<Object, Unit> {
    public final MethodChannel session;
    public final int kind;

    public ExtractProgressCallback(MethodChannel session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object value) {
        // Only kind 2 has a body here, so any other kind fails on its first call instead of doing
        // nothing.
        if (kind != 2) {
            throw new IllegalStateException("ExtractProgressCallback kind " + kind);
        }
        Bundle progress = (Bundle) value;
        // Runs synchronously on the calling thread; a missing count reads as 0 and a missing name
        // as an empty string.
        new ProgressRunnable(session, progress.getInt("current"), progress.getInt("total"), progress.getString("fileName", "")).run();
        return Unit.INSTANCE;
    }
}
