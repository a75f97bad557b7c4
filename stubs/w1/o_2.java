package w1;

import o6.i0_2;
import o6.j0_2;

/** Stand-in for media3's RtspHeaders: a its values by header name, b a header's last value, a(name) the name's usual spelling. */
public final class o_2 {
    private static final String[] NAMES = {"Accept", "Allow", "Authorization", "Bandwidth", "Blocksize", "Cache-Control",
            "Connection", "Content-Base", "Content-Encoding", "Content-Language", "Content-Length", "Content-Location",
            "Content-Type", "CSeq", "Date", "Expires", "Location", "Proxy-Authenticate", "Proxy-Require", "Public", "Range",
            "RTP-Info", "RTCP-Interval", "Scale", "Session", "Speed", "Supported", "Timestamp", "Transport", "User-Agent",
            "Via", "WWW-Authenticate"};

    public final j0_2 a;

    public o_2(o4.b_2 builder) {
        this.a = new j0_2(builder.headers);
    }

    public String b(String name) {
        i0_2 values = a.g(a(name));
        return values.isEmpty() ? null : (String) values.get(values.size() - 1);
    }

    public static String a(String name) {
        for (String known : NAMES) {
            if (known.equalsIgnoreCase(name)) {
                return known;
            }
        }
        return name;
    }
}
