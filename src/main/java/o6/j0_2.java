/*
 * Turns a map from key to value list into a Guava ImmutableListMultimap. It exposes that multimap
 * as a per-key map view r and a per-key lookup g, with every list wrapped in y0_2.
 */
package o6;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/** Guava's ImmutableListMultimap under its shrunk name, over a real one: r maps each key to its values, g gives a key's values. */
public final class j0_2 {
    private final ImmutableListMultimap<Object, Object> multimap;
    public final Map<Object, y0_2> r;

    public j0_2(Map<?, ? extends List<?>> entries) {
        ImmutableListMultimap.Builder<Object, Object> builder = ImmutableListMultimap.builder();
        for (Map.Entry<?, ? extends List<?>> entry : entries.entrySet()) {
            // Keys follow the source map's iteration order. A key with an empty list adds no
            // entries, so it is absent from r, and g returns an empty list for it.
            builder.putAll(entry.getKey(), entry.getValue());
        }
        multimap = builder.build();
        // transformValues is a lazy view, so each read of r builds a fresh y0_2 copy; two reads of
        // the same key give equal but distinct objects.
        r = Maps.transformValues(multimap.asMap(), values -> new y0_2(ImmutableList.copyOf(values)));
    }

    public i0_2 g(Object key) {
        // An unknown key gives an empty list, never null.
        return new y0_2(multimap.get(key));
    }
}
