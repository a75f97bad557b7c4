/*
 * Serializes lists by passing every call to kotlinx.serialization's list serializer, built over
 * the given element serializer.
 */
package serializers;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/** Stand-in for kotlinx.serialization's ListSerializer(element). */
public final class ListSerializer extends DelegatingSerializer {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ListSerializer(KSerializer element) {
        super(BuiltinSerializersKt.ListSerializer(element));
    }
}
