package com.google.crypto.tink.shaded.protobuf;

/** Stand-in for the shrinker's throw outlines: j an unsupported operation, m a RuntimeException with its cause. */
public final class p0 {
    private p0() {
    }

    public static void j() {
        throw new UnsupportedOperationException();
    }

    public static void m(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
