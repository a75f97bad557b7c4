// Stand-in for Tink's type-URL to identifier mapping.
package serialization;

import identity.TypeIdentifier;

public final class Identifiers {
    private Identifiers() {
    }

    public static TypeIdentifier fromTypeUrl(String typeUrl) {
        return new TypeIdentifier(typeUrl);
    }
}
