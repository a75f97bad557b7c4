package w1;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import d1.h0_2;

/** Stand-in for media3's RtspSessionTiming: a the start and b the stop (ms), c the default (from 0, open-ended), a(range) an npt Range header. */
public final class c0_2 {
    public static final c0_2 c = new c0_2(0, n_2.TIME_UNSET);
    private static final Pattern NPT = Pattern.compile("npt[:=]([.\\d]+|now)\\s?-\\s?([.\\d]+)?");

    public final long a;
    public final long b;

    private c0_2(long startMs, long stopMs) {
        this.a = startMs;
        this.b = stopMs;
    }

    public static c0_2 a(String range) throws h0_2 {
        Matcher matcher = NPT.matcher(range);
        if (!matcher.matches()) {
            throw h0_2.b(null, range);
        }
        try {
            long start = "now".equals(matcher.group(1)) ? 0 : (long) (Float.parseFloat(matcher.group(1)) * 1000);
            long stop = matcher.group(2) == null ? n_2.TIME_UNSET : (long) (Float.parseFloat(matcher.group(2)) * 1000);
            if (stop != n_2.TIME_UNSET && stop < start) {
                throw h0_2.b(null, range);
            }
            return new c0_2(start, stop);
        } catch (NumberFormatException e) {
            throw h0_2.b(e, range);
        }
    }
}
