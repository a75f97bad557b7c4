package app.extraction;

/** The 7z program finished without error but extracted nothing. */
public final class ZeeExtractionException extends RuntimeException {
    public ZeeExtractionException(String message) {
        super(message);
    }
}
