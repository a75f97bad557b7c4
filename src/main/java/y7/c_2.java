/*
 * Wraps a NanoHTTPD request session and keeps only its URI, read once at construction.
 */
package y7;

import fi.iki.elonen.NanoHTTPD;

/** NanoHTTPD's IHTTPSession under its shrunk name; f is the request URI. */
public final class c_2 {
    public final String f;

    public c_2(NanoHTTPD.IHTTPSession session) {
        this.f = session.getUri();
    }
}
