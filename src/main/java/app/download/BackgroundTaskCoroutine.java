package app.download;

import kotlin.coroutines.Continuation;

/**
 * The downloader side's merged coroutine bodies, picked by kind. Only the form
 * PatchCheckSuspendLambda launches (a value holder and a key, kind 13) is declared here; a kind
 * whose body is not written here fails loudly.
 */
public final class BackgroundTaskCoroutine extends g9.g_2 {
    public final app.lang.ConfigHolder holder;
    public final String key;
    public final int kind;

    public BackgroundTaskCoroutine(app.lang.ConfigHolder holder, String key, Continuation completion, int kind) {
        super(2, completion);
        this.holder = holder;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public Object g(Object scope, Object completion) {
        return ((BackgroundTaskCoroutine) h((Continuation) completion, scope)).k(kotlin.Unit.INSTANCE);
    }

    @Override
    public Continuation h(Continuation completion, Object value) {
        return new BackgroundTaskCoroutine(holder, key, completion, kind);
    }

    @Override
    public Object k(Object result) {
        throw new IllegalStateException("BackgroundTaskCoroutine kind " + kind);
    }
}
