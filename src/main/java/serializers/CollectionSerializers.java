/*
 * Returns a read-only copy of the given list through Kotlin's toList, so later changes to the
 * source are not seen.
 */
package serializers;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in for kotlin.collections' toList, as kotlinx.serialization uses it for annotation lists. */
public final class CollectionSerializers {
    private CollectionSerializers() {
    }

    public static <T> List<T> fromList(List<T> list) {
        return CollectionsKt.toList(list);
    }
}
