/*
 * Static pass-throughs to Kotlin's array extension functions with the argument order reshuffled:
 * the indices or the array may come first, as each signature shows.
 */
package b9;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.ArraysKt;

/** Stand-in for the shrunk kotlin.collections.ArraysKt facade. */
public final class j {
    private j() {
    }

    public static String e1(Object[] array) {
        return ArraysKt.joinToString(array, ", ", "", "", -1, "...", null);
    }

    /**
     * fromIndex is inclusive and toIndex exclusive.
     */
    public static byte[] Y0(int fromIndex, int toIndex, byte[] array) {
        return ArraysKt.copyOfRange(array, fromIndex, toIndex);
    }

    public static <T> List<T> f1(T[] array, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }
}
