/*
 * Adapts an engine's three-argument progress callback to the extractor's listener. The listener is
 * read from the extractor on every call, and the callback always returns Unit.
 */
package app.archive;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** An engine's progress (current, total, name) handed on to the extractor's progress listener. */
public final class ProgressForwarder implements Function3<Integer, Integer, String, Unit> {
    public final ArchiveExtractor extractor;

    public ProgressForwarder(ArchiveExtractor extractor, int site) {
        this.extractor = extractor;
    }

    @Override
    public final Unit invoke(Integer current, Integer total, String name) {
        // The arguments pass through unchanged: no scaling, clamping or null check.
        extractor.progress.invoke(current, total, name);
        return Unit.INSTANCE;
    }
}
