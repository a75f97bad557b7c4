package serializers;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/** Stand-in for kotlinx.serialization's MapSerializer with the same serializer for keys and values. */
public final class MapSerializer implements KSerializer<Object> {
    private final KSerializer<Object> map;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public MapSerializer(KSerializer element) {
        map = (KSerializer) BuiltinSerializersKt.MapSerializer(element, element);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return map.getDescriptor();
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        map.serialize(encoder, value);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        return map.deserialize(decoder);
    }
}
