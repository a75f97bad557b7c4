package d1;

/** Stand-in for media3's Format.Builder: m is the sample MIME type, r the DRM init data. */
public final class o_2 {
    public String m;
    public Object r;
}
