/*
 * Answers a Flutter method-channel call with facts about one archive path, picking one of three
 * replies by state. invoke builds a fresh copy through create, which carries over state, path and
 * callback and takes the new completion. It then runs that copy's invokeSuspend once with Unit and
 * returns Unit. invokeSuspend never suspends: state 0 replies with a five-entry info map, state 1
 * with a three-entry map, and any other state with the path string itself. In both map replies, a
 * null from ArchiveFiles.getArchiveFormat becomes "unknown".
 */
package app.archive;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.Map;

public final class ArchiveInfoCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects which of the merged coroutine bodies runs.
    public final int state;

    /**
     * Each branch of invokeSuspend ends in exactly one success call on this result; no branch
     * calls error.
     */
    public final MethodChannel.Result callback;
    public final String path;

    public ArchiveInfoCoroutine(int state, Continuation completion, String path, MethodChannel.Result callback) {
        // Arity 2 matches Function2: invoke receives the coroutine scope and the completion.
        super(2, completion);
        this.state = state;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        int state = this.state;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation completion = (Continuation) continuation;
        // All three branches do the same thing; whatever invokeSuspend returns is dropped and Unit
        // is returned instead.
        switch (state) {
            case 0: {
                ArchiveInfoCoroutine coroutine = (ArchiveInfoCoroutine) create(completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            case 1: {
                ArchiveInfoCoroutine coroutine = (ArchiveInfoCoroutine) create(completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                ArchiveInfoCoroutine coroutine = (ArchiveInfoCoroutine) create(completion, coroutineScope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    // kotlin's create takes the value first.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }

    public final Continuation create(Continuation completion, Object value) {
        int state = this.state;
        switch (state) {
            case 0: return new ArchiveInfoCoroutine(state, completion, path, callback);
            case 1: return new ArchiveInfoCoroutine(state, completion, path, callback);
            default: return new ArchiveInfoCoroutine(state, completion, path, callback);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (state) {
            case 0: {
                // Rethrows if the coroutine was resumed with a failure result; with the Unit
                // passed from invoke it returns normally.
                ResultKt.throwOnFailure(result);
                String path = this.path;
                String format = ArchiveFiles.getArchiveFormat(path);
                if (format == null) {
                    format = "unknown";
                }
                // mapOf keeps insertion order, so the reply lists path, format, encrypted,
                // totalSize, volumeCount in that order. encrypted, totalSize and volumeCount are
                // fixed values here, not read from the archive.
                Map map = MapsKt.mapOf(
                        new Pair("path", path),
                        new Pair("format", format),
                        new Pair("encrypted", true),
                        new Pair("totalSize", new Long(0L)),
                        new Pair("volumeCount", new Integer(1))
                );
                callback.success(map);
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                String format = ArchiveFiles.getArchiveFormat(path);
                // engine is sent as a null value, which the map accepts; for an unrecognised path
                // the reply is {engine: null, entryCount: 0, format: "unknown"}.
                Map map = MapsKt.mapOf(
                        new Pair("engine", null),
                        new Pair("entryCount", new Integer(0)),
                        new Pair("format", format != null ? format : "unknown")
                );
                callback.success(map);
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(result);
                // Default branch echoes the path back as the whole reply value.
                callback.success(path);
                return Unit.INSTANCE;
            }
        }
    }
}
