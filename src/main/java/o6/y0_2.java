package o6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Guava's RegularImmutableList: s is the empty list, r the size. */
public final class y0_2 extends i0_2 {
    public static final y0_2 s = new y0_2(Collections.emptyList());

    private final List<Object> items;
    public final int r;

    y0_2(List<Object> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.r = items.size();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return r;
    }
}
