package a0;

import com.google.common.base.Joiner;

/** Guava's Joiner.on(separator) under its shrunk name: w joins the parts. */
public final class g_2 {
    private final Joiner joiner;

    public g_2(String separator) {
        this.joiner = Joiner.on(separator);
    }

    public String w(Iterable<?> parts) {
        return joiner.join(parts);
    }
}
