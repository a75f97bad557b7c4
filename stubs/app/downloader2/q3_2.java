package app.downloader2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Stand-in for callbacks the shrinker merged under one class; kind 6 is webview JavaScriptChannel.postMessage's, which wants nothing from Dart's reply. */
public final class q3_2 implements Function1<Object, Unit> {
    private final int kind;

    public q3_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object reply) {
        if (kind != 6) {
            throw new IllegalStateException("q3_2 kind " + kind);
        }
        return Unit.INSTANCE;
    }
}
