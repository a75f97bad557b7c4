/*
 * Holds the suspended state of ArchiveExtractor.runOnIoContext. When resumed, it saves the
 * incoming result, sets the sign bit of label, and calls runOnIoContext again, passing itself as
 * the continuation.
 */
package app.archive;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExtractContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ArchiveExtractor this$0;

    public ExtractContinuation(ArchiveExtractor extractor, ContinuationImpl completion) {
        super(completion);
        this.this$0 = extractor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runOnIoContext(null, null, null, false, this);
    }
}
