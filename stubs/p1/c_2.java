package p1;

import java.io.IOException;

/** Stand-in for media3's DrmSession.DrmSessionException: a is its error code (6001 DRM scheme unsupported). */
public final class c_2 extends IOException {
    public final int a;

    public c_2(Throwable cause, int errorCode) {
        super(cause);
        this.a = errorCode;
    }
}
