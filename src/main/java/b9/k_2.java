/*
 * Static pass-throughs to Kotlin's collection extension functions, with the receiver moved among
 * the parameters. Only l0 adds logic, where each mask bit swaps an argument for its default.
 */
package b9;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Stand-in for the shrunk kotlin.collections.CollectionsKt facade; an int mask marks arguments left at their default. */
public final class k_2 {
    private k_2() {
    }

    public static <T> String l0(Iterable<? extends T> items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        // Bit 1 resets the separator to ", ", bits 2 and 4 empty the prefix and postfix, and bit
        // 32 drops the transform; limit -1 means no truncation. With mask 1, ["a","b"] joins as
        // "a, b" whatever separator was passed.
        return CollectionsKt.joinToString(items, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }

    public static <T> T m0(List<? extends T> list) {
        return CollectionsKt.last(list);
    }

    public static <T> List<T> n0(T element, Collection<? extends T> collection) {
        return CollectionsKt.plus(collection, element);
    }

    public static <T> List<T> o0(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return CollectionsKt.plus(collection, elements);
    }

    public static <T> List<T> s0(int n, List<? extends T> list) {
        return CollectionsKt.takeLast(list, n);
    }

    public static <T> T i0(int index, List<? extends T> list) {
        // Gives null for an index outside the list instead of throwing.
        return CollectionsKt.getOrNull(list, index);
    }
}
