/*
 * Unchecked; the caller supplies the message describing the empty result.
 */
package app.extraction;

/** The 7z program finished without error but extracted nothing. */
public final class P7ZipEmptyResultException extends RuntimeException {
    public P7ZipEmptyResultException(String message) {
        super(message);
    }
}
