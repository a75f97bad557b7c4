package b9;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Stand-in for the shrunk kotlin.collections.MapsKt facade. */
public final class y {
    private y() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> e0(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }

    public static int d0(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static <K, V> void f0(Map<? super K, ? super V> map, Pair<? extends K, ? extends V>[] pairs) {
        MapsKt.putAll(map, pairs);
    }
}
