package g1;

/** Stand-in for media3's Util.msToUs: milliseconds to microseconds, C.TIME_UNSET kept as it is. */
public final class h0_2 {
    private h0_2() {
    }

    public static long M(long timeMs) {
        // Media3 also keeps TIME_END_OF_SOURCE.
        return timeMs == -9223372036854775807L ? timeMs : timeMs * 1000;
    }
}
