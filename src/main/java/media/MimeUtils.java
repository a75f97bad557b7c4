/*
 * Maps a file path's extension to a Content-Type string, and turns a game-relative asset path into
 * the page-relative form that prefetching takes.
 */
package media;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The RPG Maker file servers' content types by file extension, and the prefetch names of a requested frame. */
public final class MimeUtils {
    private MimeUtils() {
    }

    public static String mimeTypeFor(String path) {
        // lastIndexOf takes the final dot, so "a.min.js" gives "js". A path with no dot gives ""
        // and falls to the default type. A dot only in a folder name, as in "v1.2/data", gives
        // "2/data", which also falls to the default.
        int dot = path.lastIndexOf('.');
        // Locale.ROOT keeps the lowercasing independent of the device language, so "PNG" and "Gif"
        // still match their cases under any locale.
        String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "html":
            case "htm":
                return "text/html";
            case "js":
            case "mjs":
                return "application/javascript";
            case "json":
                return "application/json";
            case "css":
                return "text/css";
            case "txt":
            case "csv":
                return "text/plain";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "svg":
                return "image/svg+xml";
            case "ogg":
                return "audio/ogg";
            case "m4a":
                return "audio/mp4";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/wav";
            case "mp4":
                return "video/mp4";
            case "webm":
                return "video/webm";
            case "wasm":
                return "application/wasm";
            case "ttf":
                return "font/ttf";
            case "otf":
                return "font/otf";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            // Any unlisted or missing extension is sent as generic binary.
            default:
                return "application/octet-stream";
        }
    }

    /** A frame requested as a game path is prefetched under its page path, the form NWJSApi.prefetchAssets gets. */
    public static List<String> prefetchPath(String assetPath) {
        // "img/a.png" becomes the one-element list ["/img/a.png"]. The list is immutable, so
        // callers cannot add further names to it.
        return Collections.singletonList("/" + assetPath);
    }
}
