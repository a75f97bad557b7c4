package internal;

import java.util.NoSuchElementException;

/** Stand-in for the shrunk throw helper of kotlin's first()/next() on an exhausted source. */
public final class Errors {
    private Errors() {
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }
}
