/*
 * Unchecked and carries a fixed message, with no details about the run.
 */
package app.extraction;

/** Thrown by P7ZipRunner when its cancel probe answers true. */
public final class P7ZipCancelledException extends RuntimeException {
    public P7ZipCancelledException() {
        super("7z extraction cancelled");
    }
}
