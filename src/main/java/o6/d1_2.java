/*
 * Builds an immutable map from a flat array of alternating keys and values, reading only the first
 * size pairs.
 */
package o6;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/** Guava's RegularImmutableMap.create under its shrunk name: b is the ImmutableMap of the first n key-value pairs. */
public final class d1_2 {
    private d1_2() {
    }

    public static Map<Object, Object> b(int size, Object[] keysAndValues, Object builder) {
        ImmutableMap.Builder<Object, Object> map = ImmutableMap.builderWithExpectedSize(size);
        for (int i = 0; i < size; i++) {
            // Pair i sits at indices 2i and 2i+1, so size 2 with {k0, v0, k1, v1} gives {k0=v0,
            // k1=v1}; entries past 2*size are ignored.
            map.put(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
        }
        // Guava rejects duplicate keys here with IllegalArgumentException; null keys or values
        // already throw NullPointerException at put.
        return map.buildOrThrow();
    }
}
