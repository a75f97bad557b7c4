package base;

import com.google.common.base.Strings;
import com.google.common.math.IntMath;

/** Stand-in for Guava's Strings.lenientFormat and IntMath.checkedAdd. */
public final class ResultUtils {
    private ResultUtils() {
    }

    public static String format(String template, Object... args) {
        return Strings.lenientFormat(template, args);
    }

    public static int checkedAdd(int a, int b) {
        return IntMath.checkedAdd(a, b);
    }
}
