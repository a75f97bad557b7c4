// Stand-in for Tink's serialization registry contents: the parameter parsers by key.
package serialization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import params.KeyParameters;

public final class ParserRegistry {
    public final Map<ParserKey, Function<ProtoSerialization, KeyParameters>> parsers = new ConcurrentHashMap<>();
    public final Map<Class<?>, Function<KeyParameters, ProtoSerialization>> serializers = new ConcurrentHashMap<>();
}
