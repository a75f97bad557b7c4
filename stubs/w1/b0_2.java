package w1;

import android.net.Uri;

/** Stand-in for media3's RtspRequest: a its URI, b its method code, c its headers, d its body. */
public final class b0_2 {
    public final Uri a;
    public final int b;
    public final o_2 c;
    public final String d;

    public b0_2(Uri uri, int method, o_2 headers, String body) {
        this.a = uri;
        this.b = method;
        this.c = headers;
        this.d = body;
    }
}
