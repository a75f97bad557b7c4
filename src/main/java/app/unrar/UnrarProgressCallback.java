/*
 * Counts UnRAR entries as they arrive and passes each running count to the extractor's progress
 * function, with -1 as the total. The cancel flag is checked before counting, and an
 * UnrarCancelledException aborts the extraction on the next entry.
 */
package app.unrar;

import app.archive.ArchiveExtractor;
import app.archive.UnrarCancelledException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Called by UnRAR before each entry: counts it, reports it (total unknown) and stops the
 * extraction once it is cancelled.
 */
public final class UnrarProgressCallback implements Function1<String, Unit> {
    public final ArchiveExtractor extractor;
    public final Ref.IntRef fileCount;

    public UnrarProgressCallback(ArchiveExtractor extractor, Ref.IntRef fileCount) {
        this.extractor = extractor;
        this.fileCount = fileCount;
    }

    @Override
    public final Unit invoke(String entryName) {
        if (extractor.cancelled) {
            throw new UnrarCancelledException();
        }
        // Incremented before reporting, so the first entry is reported as 1.
        fileCount.element++;
        extractor.progress.invoke(fileCount.element, -1, entryName);
        return Unit.INSTANCE;
    }
}
