package o6;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Guava's ImmutableListMultimap: r maps each key to its values, g gives a key's values. */
public final class j0_2 {
    public final Map<Object, y0_2> r;

    public j0_2(Map<?, ? extends List<?>> entries) {
        Map<Object, y0_2> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ? extends List<?>> entry : entries.entrySet()) {
            copy.put(entry.getKey(), i0_2.k(entry.getValue()));
        }
        r = Collections.unmodifiableMap(copy);
    }

    public i0_2 g(Object key) {
        y0_2 values = r.get(key);
        return values == null ? y0_2.s : values;
    }
}
