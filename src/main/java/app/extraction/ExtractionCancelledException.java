/*
 * Unchecked, so engine callbacks need not declare it; the message is fixed.
 */
package app.extraction;

/** Thrown by an archive engine when its cancel probe answers true. */
public final class ExtractionCancelledException extends RuntimeException {
    public ExtractionCancelledException() {
        super("Extraction cancelled");
    }
}
