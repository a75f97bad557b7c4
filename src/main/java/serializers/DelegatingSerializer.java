/*
 * Base for this package's serializers: each subclass passes one of kotlinx.serialization's
 * built-in serializers to the constructor, and the descriptor, encoding and decoding all go
 * straight to it.
 */
package serializers;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/** A serializer that hands every call to one of kotlinx.serialization's built-in serializers. */
abstract class DelegatingSerializer implements KSerializer<Object> {
    private final KSerializer<Object> delegate;

    @SuppressWarnings({"unchecked", "rawtypes"})
    DelegatingSerializer(KSerializer delegate) {
        this.delegate = delegate;
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return delegate.getDescriptor();
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        delegate.serialize(encoder, value);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        return delegate.deserialize(decoder);
    }
}
