// Stand-in for Tink's MutableSerializationRegistry: parses and serializes key parameters with the
// registered parsers and serializers.
package serialization;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import params.KeyParameters;

public final class SerializationRegistry {
    public static final SerializationRegistry globalInstance = new SerializationRegistry();

    public final AtomicReference<ParserRegistry> registry = new AtomicReference<>(new ParserRegistry());

    public KeyParameters parseParameters(ProtoSerialization serialization) throws GeneralSecurityException {
        Function<ProtoSerialization, KeyParameters> parser =
                registry.get().parsers.get(new ParserKey(ProtoSerialization.class, serialization.typeId));
        if (parser == null) {
            throw new GeneralSecurityException("No parser for " + serialization.typeId.typeUrl);
        }
        return parser.apply(serialization);
    }

    public Object serializeParameters(KeyParameters parameters) throws GeneralSecurityException {
        // Looked up by the parameters' class alone, whereas Tink's registry is also given the
        // serialization class wanted.
        Function<KeyParameters, ProtoSerialization> serializer = registry.get().serializers.get(parameters.getClass());
        if (serializer == null) {
            throw new GeneralSecurityException("No serializer for " + parameters.getClass());
        }
        return serializer.apply(parameters);
    }
}
