/*
 * Keeps kotlinx.serialization's built-in String serializer, obtained through the String companion
 * extension, in one shared constant.
 */
package serializers;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlin.jvm.internal.StringCompanionObject;

/** Stand-in for kotlinx.serialization's String serializer. */
public final class PrimitiveSerializers {
    public static final KSerializer<String> SERIALIZER = BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE);

    private PrimitiveSerializers() {
    }
}
