// Stand-in for Tink's ProtoParametersSerialization: a key template proto and its type.
package serialization;

import identity.TypeIdentifier;

public final class ProtoSerialization {
    public final Object proto;
    public final TypeIdentifier typeId;

    public ProtoSerialization(Object proto, TypeIdentifier typeId, int kind) {
        this.proto = proto;
        this.typeId = typeId;
    }
}
