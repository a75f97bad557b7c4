/*
 * A NanoHTTPD server whose subclasses answer in e: serve wraps each session in c_2 and returns e's
 * f_2.
 */
package y7;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

/** NanoHTTPD under its shrunk name: e(session) is serve, c(status, text) a plain-text response. */
public abstract class h_2 extends NanoHTTPD {
    public h_2(String hostname, int port) {
        super(hostname, port);
    }

    public abstract f_2 e(c_2 session);

    @Override
    public Response serve(IHTTPSession session) {
        return e(new c_2(session));
    }

    public static f_2 c(int status, String text) {
        // The length is the UTF-8 byte count rather than the character count, so non-ASCII text is
        // sent whole.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new f_2(status, "text/plain; charset=utf-8", new ByteArrayInputStream(bytes), bytes.length);
    }
}
