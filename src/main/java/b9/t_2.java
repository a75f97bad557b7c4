package b9;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in for kotlin.collections.EmptyList. */
public final class t_2 {
    public static final List h = CollectionsKt.emptyList();

    private t_2() {
    }
}
