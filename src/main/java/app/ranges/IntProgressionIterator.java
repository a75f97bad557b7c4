/*
 * Walks an arithmetic sequence of ints from a start toward an inclusive end by a signed step,
 * giving boxed values through next and primitives through nextInt. Emptiness is decided once in
 * the constructor. After that, nextInt moves nextValue forward until it equals end, and then
 * clears hasMore so the next call fails.
 */
package app.ranges;

import java.util.Iterator;

import internal.Errors;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class IntProgressionIterator implements Iterator, KMappedMarker {
    public final int step;
    public boolean hasMore;
    public int nextValue;
    public final int end;

    public IntProgressionIterator(int i, int i2, int i3) {
        this.step = i3;
        this.end = i2;
        // A positive step needs start <= end, and a zero or negative step needs start >= end; for
        // example (5, 1, 1) starts empty.
        this.hasMore = i3 > 0 ? i <= i2 : i >= i2;
        // On an empty sequence nextValue is set to end, so the first nextInt reaches the hasMore
        // check and throws.
        this.nextValue = hasMore ? i : i2;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    public final int nextInt() {
        int next = nextValue;
        // Stopping depends on nextValue landing exactly on end, so end must be reachable from the
        // start in whole steps; for example start 1, end 5, step 2 yields 1, 3, 5.
        if (next != end) {
            nextValue = step + nextValue;
            return next;
        } else if (hasMore) {
            // The last value is returned once, and clearing hasMore makes any later call throw
            // NoSuchElementException.
            hasMore = false;
            return next;
        } else {
            Errors.throwNoSuchElement();
            return 0;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
