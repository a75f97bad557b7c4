/*
 * An unchecked exception, so it can leave a callback whose signature declares nothing; the message
 * is fixed.
 */
package app.archive;

/** Thrown from the UnRAR progress callback to stop the extraction when it is cancelled. */
public final class UnrarCancelledException extends RuntimeException {
    public UnrarCancelledException() {
        super("UnRAR extraction cancelled");
    }
}
