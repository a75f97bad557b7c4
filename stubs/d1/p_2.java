package d1;

/** Stand-in for media3's Format: n is the sample MIME type, r the DRM init data (null without DRM). */
public final class p_2 {
    public final String n;
    public final Object r;

    public p_2(o_2 builder) {
        this.n = builder.m;
        this.r = builder.r;
    }
}
