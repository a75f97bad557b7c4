/*
 * Dispatches one argument by kind to a log sink, a string formatter or an enum and int converter;
 * the kind is fixed at construction, so each instance always does the same job.
 */
package app.downloader;

import java.util.Map;

import android.util.Log;

import app.enginelog.EngineFileLog;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * One-argument functions merged into one class; kind picks the body.
 */
public final class TransformFunction implements Function1<Object, Object> {
    public final int kind;

    public TransformFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            // The logging kinds accept any value, since String.valueOf turns null into the text
            // null, and they all return Unit.
            case 14:
            case 15:
            case 19:
            case 20:
            case 21:
                // Log lines of the app's archive engine (app.archive2.ArchiveExtractor).
                EngineFileLog.writeInfo("ArchiveEngine", String.valueOf(value));
                return Unit.INSTANCE;
            case 16:
                // Log lines of the 7z program runner.
                EngineFileLog.writeInfo("P7ZipRunner", String.valueOf(value));
                return Unit.INSTANCE;
            case 17:
                // Output lines of the 7z program.
                Log.d("P7Zip", String.valueOf(value));
                return Unit.INSTANCE;
            case 22:
            case 24: {
                // A settings entry as a "key=value" line.
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
                // String concatenation prints null as null, so key theme with value dark gives
                // theme=dark, and a null value gives theme=null.
                return entry.getKey() + "=" + entry.getValue();
            }
            case 23:
                // One byte of a digest as two lower-case hex digits.
                return String.format("%02x", (Byte) value);
            case 25:
            case 29:
                // A task's base directory or status as the int Dart knows it by (its index).
                return ((Enum<?>) value).ordinal();
            case 26:
                // The reverse of kind 25 for base directories: 2 gives the third constant, and a
                // number outside the constant range throws ArrayIndexOutOfBoundsException.
                return app.downloader2.BaseDirectory.values()[((Number) value).intValue()];
            default:
                throw new IllegalStateException("TransformFunction kind " + kind);
        }
    }
}
