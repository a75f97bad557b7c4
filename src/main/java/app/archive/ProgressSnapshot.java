/*
 * Immutable count-and-name pair with value equality, where equals needs both fields to match.
 */
package app.archive;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressSnapshot {
    public final int count;
    public final String name;

    public ProgressSnapshot(int count, String name) {
        // Calling getClass forces a NullPointerException for a null name before any field is set.
        name.getClass();
        this.count = count;
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProgressSnapshot)) {
            return false;
        }
        ProgressSnapshot progressSnapshot = (ProgressSnapshot) obj;
        if (this.count != progressSnapshot.count) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, progressSnapshot.name)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For example, count 2 and name "a" give 97 + 2 × 31 = 159.
        return this.name.hashCode() + (Integer.hashCode(this.count) * 31);
    }

    @Override
    public final String toString() {
        return "OutputProgressSnap(count=" + this.count + ", name=" + this.name + ")";
    }
}
