/*
 * Gives kotlinx.serialization an INT-kind primitive descriptor for enum values, so an enum travels
 * as one int. The constructor checks the serial name before building the descriptor. A blank name,
 * or one equal to the serial name of any serializer among the values of na.v0_2.a, goes to
 * IllegalStateHandler.fail instead. Serialize and deserialize only convert between the enum and
 * the int through the two supplied functions.
 */
package app.downloader2;

import java.util.Iterator;

import app.checks.IllegalStateHandler;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Serializes an enum as the int produced by the encoder function and restores it with the decoder function.
 */
public final class IntEnumSerializer implements KSerializer {
    /**
     * Receives the Enum and must return a Number; only its intValue() is written.
     */
    public final Function1 encoder;
    /**
     * Receives the boxed decoded int and must return an Enum, since deserialize casts its result.
     */
    public final Function1 decoder;
    public final kotlinx.serialization.internal.PrimitiveSerialDescriptor descriptor;

    public IntEnumSerializer(String serialName, Function1 encoder, Function1 decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
        kotlinx.serialization.internal.PrimitiveSerialDescriptor primitiveDescriptor = null;
        kotlinx.serialization.descriptors.PrimitiveKind serialKind = kotlinx.serialization.descriptors.PrimitiveKind.INT.INSTANCE;

        // Whitespace-only names such as "  " count as blank. The descriptor field is final, so
        // every early return still assigns it.
        if (StringsKt.isBlank(serialName)) {
            IllegalStateHandler.fail("Blank serial names are prohibited");
            this.descriptor = null;
            return;
        }
        // The serial name must not clash with one of the registered serializers
        Iterator iterator = na.v0_2.a.values().iterator();
        while (iterator.hasNext()) {
            KSerializer value = (KSerializer) iterator.next();
            // Exact, case-sensitive match: "Mode" and "mode" do not clash.
            if (serialName.equals(value.getDescriptor().getSerialName())) {
                IllegalStateHandler.fail(StringsKt.trimIndent("\n                The name of serial descriptor should uniquely identify associated serializer.\n                For serial name " + serialName + " there already exists " + Reflection.getOrCreateKotlinClass(value.getClass()).getSimpleName() + ".\n                Please refer to SerialDescriptor documentation for additional information.\n            "));
                this.descriptor = primitiveDescriptor;
                return;
            }
        }
        primitiveDescriptor = new kotlinx.serialization.internal.PrimitiveSerialDescriptor(serialName, serialKind);
        this.descriptor = primitiveDescriptor;
    }

    @Override
    public final Object deserialize(kotlinx.serialization.encoding.Decoder source) {
        // A decoder result that is not an Enum fails the cast with ClassCastException.
        return (Enum) this.decoder.invoke(source.decodeInt());
    }

    @Override
    public final void serialize(kotlinx.serialization.encoding.Encoder encoder, Object value) {
        // The encoder function's result must be a Number, or the cast throws ClassCastException.
        encoder.encodeInt(((Number) this.encoder.invoke((Enum) value)).intValue());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return this.descriptor;
    }
}
