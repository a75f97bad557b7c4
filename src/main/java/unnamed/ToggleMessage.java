/*
 * Carries the nullable Boolean sent with a toggle request, which the handler passes to
 * WakelockApi.toggle. Equality and hashing compare one-element lists of the field, so two messages
 * holding null are equal and the hash matches that of the singleton list.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class ToggleMessage {
    public final Boolean enable;

    public ToggleMessage(Boolean enable) {
        this.enable = enable;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ToggleMessage)) {
            return false;
        }
        // The identity shortcut comes after the type check, so null and other types return false
        // first.
        if (this == obj) {
            return true;
        }
        // Wrapping the fields in lists makes equality null-tolerant, with null equal only to null.
        return Intrinsics.areEqual(CollectionsKt.listOf(this.enable), CollectionsKt.listOf(((ToggleMessage) obj).enable));
    }

    @Override
    public final int hashCode() {
        return CollectionsKt.listOf(this.enable).hashCode();
    }

    @Override
    public final String toString() {
        return "ToggleMessage(enable=" + this.enable + ")";
    }
}
