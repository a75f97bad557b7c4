package app.extraction;

/** Thrown by an archive engine when its cancel probe answers true. */
public final class ZeeExtractionCancelled extends RuntimeException {
    public ZeeExtractionCancelled() {
        super("7z extraction cancelled");
    }
}
