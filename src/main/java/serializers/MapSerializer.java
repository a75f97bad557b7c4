/*
 * Serializes maps whose keys and values share one type, using kotlinx.serialization's map
 * serializer with the given serializer on both sides.
 */
package serializers;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/** Stand-in for kotlinx.serialization's MapSerializer with the same serializer for keys and values. */
public final class MapSerializer extends DelegatingSerializer {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MapSerializer(KSerializer element) {
        super(BuiltinSerializersKt.MapSerializer(element, element));
    }
}
