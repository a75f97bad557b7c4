package app.archive;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** An engine's progress (current, total, name) handed on to the extractor's progress listener. */
public final class ProgressForwarder implements Function3<Integer, Integer, String, Unit> {
    public final ArchiveExtractor extractor;
    public final int site;

    public ProgressForwarder(ArchiveExtractor extractor, int site) {
        this.extractor = extractor;
        this.site = site;
    }

    @Override
    public final Unit invoke(Integer current, Integer total, String name) {
        extractor.progress.invoke(current, total, name);
        return Unit.INSTANCE;
    }
}
