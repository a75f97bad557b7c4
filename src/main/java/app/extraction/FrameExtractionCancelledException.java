/*
 * Unchecked; the message comes from the code that stops the decoding.
 */
package app.extraction;

/** Thrown when the LZ4 frame decoding is cancelled. */
public final class FrameExtractionCancelledException extends RuntimeException {
    public FrameExtractionCancelledException(String message) {
        super(message);
    }
}
