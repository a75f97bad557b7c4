/*
 * Carries the nullable Boolean that an isEnabled query returns, saying whether the keep-screen-on
 * window flag is set. Equality and hashing wrap the field in a one-element list, so two messages
 * holding null are equal and the hash matches that of the singleton list.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class IsEnabledMessage {
    public final Boolean enabled;

    public IsEnabledMessage(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IsEnabledMessage)) {
            return false;
        }
        // The identity shortcut runs only after the type check, so comparing with null or another
        // type returns false first.
        if (this == obj) {
            return true;
        }
        // Comparing the wrapped lists treats null fields as equal to each other and unequal to any
        // Boolean.
        return Intrinsics.areEqual(CollectionsKt.listOf(this.enabled), CollectionsKt.listOf(((IsEnabledMessage) obj).enabled));
    }

    @Override
    public final int hashCode() {
        return CollectionsKt.listOf(this.enabled).hashCode();
    }

    @Override
    public final String toString() {
        return "IsEnabledMessage(enabled=" + this.enabled + ")";
    }
}
