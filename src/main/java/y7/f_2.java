/*
 * A NanoHTTPD response built from a 1-based index into Status.values() and a body stream of known
 * length.
 */
package y7;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/** NanoHTTPD's Response under its shrunk name: the status is Status' ordinal + 1, a(name, value) is addHeader. */
public class f_2 extends NanoHTTPD.Response {
    public f_2(int status, String mimeType, InputStream data, long length) {
        // A status of 0, or one past the number of Status constants, throws
        // ArrayIndexOutOfBoundsException.
        super(NanoHTTPD.Response.Status.values()[status - 1], mimeType, data, length);
    }

    public final void a(String name, String value) {
        addHeader(name, value);
    }
}
