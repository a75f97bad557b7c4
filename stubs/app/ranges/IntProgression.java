package app.ranges;

import java.util.Iterator;

/** Stand-in for kotlin.ranges.IntProgression: first to last by step. */
public abstract class IntProgression implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    /**
     * Kotlin's IntProgression rejects a step of zero and moves last onto the step, but this stub
     * keeps both as given.
     */
    protected IntProgression(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public abstract boolean isEmpty();

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Integer> iterator() {
        return new IntProgressionIterator(first, last, step);
    }
}
