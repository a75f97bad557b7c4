package a2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import o6.y0_2;
import w1.a0_2;
import w1.b0_2;
import w1.n_2;
import w1.o_2;

/**
 * Stand-in for two media3 RTSP classes the shrinker merged: RtspClient's MessageSender (r its
 * client, p the next CSeq; i builds a request, p sends it, o sends the last one again) and
 * RtspResponse (p its status, q its headers, r its body).
 */
public final class t1_2 {
    public int p;
    public final Object q;
    public final Object r;
    private b0_2 lastRequest;

    public t1_2(int status, o_2 headers, String body) {
        this.p = status;
        this.q = headers;
        this.r = body;
    }

    public b0_2 i(int method, String sessionId, Map<?, ?> headers, Uri uri) {
        n_2 client = (n_2) r;
        o4.b_2 builder = new o4.b_2(p++, client.q, sessionId);
        if (client.B != null && client.x != null) {
            builder.add("Authorization", client.B.authorization(client.x, uri, method));
        }
        for (Map.Entry<?, ?> header : headers.entrySet()) {
            builder.add((String) header.getKey(), (String) header.getValue());
        }
        return new b0_2(uri, method, new o_2(builder), "");
    }

    /** Writes the request to the server; its reply is matched to it by CSeq. */
    public void p(b0_2 request) {
        n_2 client = (n_2) r;
        client.t.append(Integer.parseInt(request.c.b("CSeq")), request);
        List<String> lines = new ArrayList<>();
        lines.add(a0_2.g(request.b) + " " + request.a + " RTSP/1.0");
        for (Map.Entry<Object, y0_2> header : request.c.a.r.entrySet()) {
            for (Object value : header.getValue()) {
                lines.add(header.getKey() + ": " + value);
            }
        }
        lines.add("");
        lines.add(request.d);
        client.w.e(lines);
        lastRequest = request;
    }

    public void o() {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<Object, y0_2> header : lastRequest.c.a.r.entrySet()) {
            String name = (String) header.getKey();
            if (!name.equals("CSeq") && !name.equals("User-Agent") && !name.equals("Session") && !name.equals("Authorization")) {
                headers.put(name, (String) header.getValue().get(header.getValue().size() - 1));
            }
        }
        p(i(lastRequest.b, ((n_2) r).y, headers, lastRequest.a));
    }
}
