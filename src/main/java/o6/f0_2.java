package o6;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Guava's ImmutableList.Builder: b adds one, c adds all, f builds. */
public final class f0_2 {
    private final List<Object> items;

    public f0_2() {
        this(4);
    }

    public f0_2(int expectedSize) {
        items = new ArrayList<>(expectedSize);
    }

    public f0_2 b(Object element) {
        items.add(element);
        return this;
    }

    public f0_2 c(Collection<?> elements) {
        items.addAll(elements);
        return this;
    }

    public y0_2 f() {
        return items.isEmpty() ? y0_2.s : new y0_2(items);
    }
}
