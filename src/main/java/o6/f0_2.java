package o6;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Guava's ImmutableList.Builder: c adds all, f builds. */
public final class f0_2 {
    private final List<Object> items = new ArrayList<>();

    public f0_2 c(Collection<?> elements) {
        items.addAll(elements);
        return this;
    }

    public y0_2 f() {
        return items.isEmpty() ? y0_2.s : new y0_2(items);
    }
}
