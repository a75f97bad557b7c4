/*
 * Joins a byte array's elements into one string. Bit 1 of the mask restores the comma-space
 * separator and bit 32 drops the transform; the prefix and postfix are always empty and there is
 * no limit.
 */
package collect;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** Stand-in for kotlin.collections.ArraysKt.joinToString over a byte array; an int mask marks arguments left at their default. */
public final class ByteArrays {
    private ByteArrays() {
    }

    public static String joinToString(byte[] array, CharSequence separator, Function1 transform, int mask) {
        return ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator, "", "", -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
