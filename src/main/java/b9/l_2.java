package b9;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in for the shrunk kotlin.collections.CollectionsKt listOf facade. */
public final class l_2 {
    private l_2() {
    }

    @SafeVarargs
    public static <T> List<T> Z(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
