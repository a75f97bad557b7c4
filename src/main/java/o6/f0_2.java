/*
 * Wraps Guava's ImmutableList.Builder with chaining add and add-all methods, and finishes by
 * wrapping the built list in y0_2.
 */
package o6;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/** Guava's ImmutableList.Builder under its shrunk name: b adds one, c adds all, f builds. */
public final class f0_2 {
    private final ImmutableList.Builder<Object> builder;

    public f0_2() {
        // 4 is only a capacity hint; the builder grows past it as needed.
        this(4);
    }

    public f0_2(int expectedSize) {
        builder = ImmutableList.builderWithExpectedSize(expectedSize);
    }

    public f0_2 b(Object element) {
        // Guava rejects null elements with NullPointerException, both here and in addAll.
        builder.add(element);
        return this;
    }

    public f0_2 c(Collection<?> elements) {
        builder.addAll(elements);
        return this;
    }

    public y0_2 f() {
        return new y0_2(builder.build());
    }
}
