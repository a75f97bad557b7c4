package app.archive;

public final class ArchiveException2 extends Exception {
    /**
     * Keeps the underlying failure as the cause next to the message.
     */
    public ArchiveException2(String message, Throwable th) {
        super(message, th);
    }
}
