package t6;

/**
 * Stand-in for two media3 RTSP values the shrinker merged: a URI's user info (kind 0: p the user
 * name, q the password) and a DESCRIBE reply (kind 3: p its headers, q its session description).
 */
public final class h_2 {
    public final Object p;
    public final Object q;
    public final int h;

    public h_2(Object p, Object q, int kind) {
        this.p = p;
        this.q = q;
        this.h = kind;
    }
}
