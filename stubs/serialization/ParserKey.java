// Stand-in for Tink's parser index key: serialization class and key type.
package serialization;

import identity.TypeIdentifier;
import java.util.Objects;

public final class ParserKey {
    private final Class<?> serializationClass;
    private final TypeIdentifier typeId;

    public ParserKey(Class<?> serializationClass, TypeIdentifier typeId) {
        this.serializationClass = serializationClass;
        this.typeId = typeId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ParserKey && ((ParserKey) other).serializationClass == serializationClass
                && ((ParserKey) other).typeId.equals(typeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serializationClass, typeId);
    }
}
