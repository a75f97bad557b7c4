/*
 * A checked exception for a lack of free space that carries a message together with the failure
 * that caused it.
 */
package app.archive;

public final class NoSpaceException extends Exception {
    /**
     * Keeps the underlying failure as the cause next to the message.
     */
    public NoSpaceException(String message, Throwable th) {
        super(message, th);
    }
}
