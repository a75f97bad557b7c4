/*
 * Concrete read-only list that forwards every List call to the ImmutableList given at
 * construction, with its size cached in r.
 */
package o6;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Guava's RegularImmutableList under its shrunk name, over a real ImmutableList: s is the empty list, r the size. */
public final class y0_2 extends i0_2 {
    /**
     * A single shared instance serves as the empty list.
     */
    public static final y0_2 s = new y0_2(ImmutableList.of());

    private final ImmutableList<Object> list;
    public final int r;

    y0_2(ImmutableList<Object> list) {
        this.list = list;
        // The list cannot change, so r always equals size().
        this.r = list.size();
    }

    @Override
    protected List<Object> delegate() {
        return list;
    }
}
