/*
 * A checked exception that pairs a failure code with its text. The worker reply handler and the
 * worker connection both create it, with EXTRACT_FAILED as their fallback code.
 */
package app.archive;

/**
 * Carries a code separate from the message.
 */
public final class ExtractWorkerException extends Exception
{
    /**
     * The code is kept apart from the message so callers can branch on it without parsing text.
     */
    public final String code;
    /**
     * getMessage returns this field exactly as given, null included.
     */
    public final String message;

    public ExtractWorkerException(String code, String message)
    {
        super(message);
        this.code = code;
        this.message = message;
    }

    @Override
    public final String getMessage()
    {
        return message;
    }
}
