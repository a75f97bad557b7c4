// Stand-in for Tink's key-type identifier (the type URL as a registry key).
package identity;

import java.util.Objects;

public final class TypeIdentifier {
    public final String typeUrl;

    public TypeIdentifier(String typeUrl) {
        this.typeUrl = typeUrl;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypeIdentifier && ((TypeIdentifier) other).typeUrl.equals(typeUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(typeUrl);
    }
}
