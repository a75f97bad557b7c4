/*
 * Unchecked; the caller supplies the whole message text.
 */
package app.extraction;

/** An archive engine read the archive but got no file out of it. */
public final class ExtractionException extends RuntimeException {
    public ExtractionException(String message) {
        super(message);
    }
}
