package s0;

import androidx.core.math.MathUtils;

/** Stand-in for androidx.core.math.MathUtils (clamp). */
public final class b_2 {
    private b_2() {
    }

    public static int g(int value, int min, int max) {
        return MathUtils.clamp(value, min, max);
    }
}
