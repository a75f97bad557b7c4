package app.util;

import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

/** Stand-in for kotlin.ResultKt.throwOnFailure and kotlin.collections.listOf(element). */
public final class ResultUtils {
    private ResultUtils() {
    }

    public static void throwIfFailed(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static <T> List<T> wrap(T element) {
        return CollectionsKt.listOf(element);
    }
}
