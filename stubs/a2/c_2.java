package a2;

import kotlin.NoWhenBranchMatchedException;

/** Stand-in for kotlin's shrunk when-exhaustiveness failure: i throws NoWhenBranchMatchedException. */
public final class c_2 {
    private c_2() {
    }

    public static void i() {
        throw new NoWhenBranchMatchedException();
    }
}
