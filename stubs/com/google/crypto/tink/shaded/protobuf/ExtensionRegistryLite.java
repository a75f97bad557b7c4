// Stand-in for Tink's shaded protobuf ExtensionRegistryLite; a() is the empty registry.
package com.google.crypto.tink.shaded.protobuf;

public final class ExtensionRegistryLite {
    private static final ExtensionRegistryLite EMPTY = new ExtensionRegistryLite();

    public static ExtensionRegistryLite a() {
        return EMPTY;
    }
}
