package i2;

/** Stand-in for media3's RtspMessageUtil.RtspSessionHeader: p the session id, h its timeout in milliseconds. */
public final class f0_2 {
    public final Object p;
    public final long h;

    public f0_2(String sessionId, long timeoutMs) {
        this.p = sessionId;
        this.h = timeoutMs;
    }
}
