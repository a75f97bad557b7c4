/*
 * Lets an engine poll for cancellation. Each call reads the extractor's cancelled field again, so
 * a later cancellation is seen at the next poll.
 */
package app.archive;

import kotlin.jvm.functions.Function0;

/** Asks whether the extraction was cancelled; the engines poll it. site tells the callers apart. */
public final class CancelProbe implements Function0<Boolean> {
    public final ArchiveExtractor extractor;

    public CancelProbe(ArchiveExtractor extractor, int site) {
        this.extractor = extractor;
    }

    @Override
    public final Boolean invoke() {
        return extractor.cancelled;
    }
}
