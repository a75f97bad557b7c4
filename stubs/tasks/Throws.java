package tasks;

import kotlin.NoWhenBranchMatchedException;

/** Stand-in for the shrunk throw helpers of kotlin's exhaustive when and index checks. */
public final class Throws {
    private Throws() {
    }

    public static void unexpectedCase() {
        throw new NoWhenBranchMatchedException();
    }

    public static void indexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }
}
