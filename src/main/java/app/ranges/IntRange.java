/*
 * Models a closed int interval first..last on top of IntProgression, where any range with first
 * greater than last counts as empty. All empty ranges compare equal and hash to -1, so equals and
 * hashCode agree whatever their bounds.
 */
package app.ranges;

public final class IntRange extends IntProgression {
    /**
     * 1..0 serves as the shared empty range because its first bound exceeds its last.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Bounds are compared unless both ranges are empty; two empty ranges such as 1..0 and
            // 5..2 are equal.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                return this.first == intRange.first && this.last == intRange.last;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example 2..5 hashes to 2*31 + 5 = 67.
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
