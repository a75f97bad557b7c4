package pa;

import kotlin.collections.ArrayDeque;

/**
 * Stand-in for kotlinx.serialization's CharArrayPool under its shrunk names: a holds the free
 * arrays, b their total length, c the pool. JsonCodec takes arrays out under the pool's lock.
 */
public final class b_2 {
    public static final b_2 c = new b_2();
    /**
     * Fixed in this stub, whereas kotlinx.serialization reads the limit from
     * kotlinx.serialization.json.pool.size and uses this value only as its default.
     */
    private static final int MAX_CHARS_IN_POOL = 2 * 1024 * 1024;

    public final ArrayDeque<char[]> a = new ArrayDeque<>();
    public int b;

    public synchronized void release(char[] array) {
        if (b + array.length < MAX_CHARS_IN_POOL) {
            b += array.length;
            a.addLast(array);
        }
    }
}
