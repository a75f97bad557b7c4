/*
 * Serves files from one folder over HTTP on the loopback interface only, so a WebView in the same
 * app can load them by URL. Each request path is resolved against the canonical root and checked
 * to stay inside it. Folders are mapped to their index.html, and the file is streamed with a type
 * from NanoHTTPD's extension table.
 */
package localserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * The Tyrano screen's local HTTP server: serves the files under root on 127.0.0.1, on a port the
 * system picks, which serverSocket tells once started. "/" and folders serve their index.html; a
 * path that leaves root gets 403.
 */
public final class LocalHttpServer extends NanoHTTPD {
    public final File root;
    public ServerSocket serverSocket;

    public LocalHttpServer(File root) {
        // Port 0 lets the system choose any free port, so the real port is only known from
        // serverSocket after the server has started.
        super("127.0.0.1", 0);
        this.root = root;
        // The factory keeps the socket it creates, so serverSocket can report the bound port; it
        // stays null until start() asks for a socket.
        setServerSocketFactory(() -> serverSocket = new ServerSocket());
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri() == null ? "/" : session.getUri();
        try {
            File base = root.getCanonicalFile();
            // Canonicalizing resolves ".." and symlinks before the check, so "/../secret" resolves
            // outside base and gets 403 instead of being served.
            File file = new File(base, uri).getCanonicalFile();
            // Path.startsWith compares whole name elements, so a sibling folder such as "rootX"
            // does not count as inside "root".
            if (!file.toPath().startsWith(base.toPath())) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden: " + uri);
            }
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (!file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
            }
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new FileInputStream(file), file.length());
        } catch (IOException e) {
            // getMessage may be null; String.valueOf turns that into the text "null", so the body
            // is never a null string.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
    }
}
