/*
 * Serves a game's files to a WebView. resolveFile maps a request path under root to a real file,
 * tolerating Unicode normalization and case differences. The static helpers wrap files or byte
 * arrays in WebResourceResponse objects with CORS and cache headers, a sniffed image MIME type, or
 * a plain-text 404. The decryption key and a per-game cache directory are loaded lazily through
 * ResourceKeySupplier on first use, and directory listings are indexed once per parent in
 * dirIndexes.
 */
package app.gamepad;

import android.webkit.WebResourceResponse;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import media.MimeUtils;

public final class WebResourceLoader {

    public final File root;
    public final RpgMakerGameActivity activity;
    public final String gameType;
    /**
     * The canonical path when it can be resolved, otherwise the absolute path.
     */
    public final String canonicalRoot;
    public final kotlin.Lazy keyLoader;
    /**
     * Maps a parent directory's absolute path to an index of its file names.
     */
    public final ConcurrentHashMap dirIndexes;
    public final ByteLimitedLruCache decryptedCache;
    public final Object lock;
    public volatile ImageCache imageCache;
    public long cachedBytes;
    public final kotlin.Lazy cacheDirLoader;
    public static final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue<>();

    public WebResourceLoader(File root, RpgMakerGameActivity activity, String gameType) {
        gameType.getClass();
        this.root = root;
        this.activity = activity;
        this.gameType = gameType;
        String canonicalPath;
        try {
            canonicalPath = this.root.getCanonicalPath();
            canonicalPath.getClass();
        } catch (Exception e) {
            canonicalPath = this.root.getAbsolutePath();
            canonicalPath.getClass();
        }
        this.canonicalRoot = canonicalPath;
        ResourceKeySupplier keySupplier = new ResourceKeySupplier(this, 0);
        this.keyLoader = kotlin.LazyKt.lazy(keySupplier);
        this.dirIndexes = new ConcurrentHashMap<>();
        this.decryptedCache = new ByteLimitedLruCache(this);
        this.lock = new Object();
        ResourceKeySupplier cacheDirSupplier = new ResourceKeySupplier(this, 1);
        this.cacheDirLoader = kotlin.LazyKt.lazy(cacheDirSupplier);
    }

    /**
     * Content-Length comes from the array size; the empty encoding string is passed through as is.
     */
    public static WebResourceResponse buildResponse(String mime, byte[] bytes, boolean isImmutable) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        WebResourceResponse response = new WebResourceResponse(mime, "", inputStream);
        Map<String, String> headers = cacheHeaders((long) bytes.length, isImmutable);
        response.setResponseHeaders(headers);
        return response;
    }

    public static LinkedHashMap<String, String> cacheHeaders(long size, boolean immutable) {
        // 31536000 seconds is 365 days; immutable responses may be cached that long and others for
        // 3600 seconds.
        String cacheControl = immutable ? "public, max-age=31536000, immutable" : "public, max-age=3600";
        kotlin.Pair[] pairs = new kotlin.Pair[]{
                new kotlin.Pair("Access-Control-Allow-Origin", "*"),
                new kotlin.Pair("Cache-Control", cacheControl),
                new kotlin.Pair("Accept-Ranges", "none")
        };
        LinkedHashMap<String, String> map = new LinkedHashMap<>(kotlin.collections.MapsKt.mapCapacity(pairs.length));
        kotlin.collections.MapsKt.putAll(map, pairs);
        // A negative size omits Content-Length; the insertion-ordered map keeps the header order
        // above.
        if (size >= 0) {
            map.put("Content-Length", String.valueOf(size));
        }
        return map;
    }

    public static WebResourceResponse openFileResponse(File file, String path, String mime) throws FileNotFoundException {
        // The path-derived type is only a starting point; image types are then checked against the
        // file's leading bytes.
        String actualMime = mime == null ? MimeUtils.mimeTypeFor(path) : mime;
        actualMime = sniffMimeType(file, actualMime);
        long length = file.length();
        // Throws FileNotFoundException if the file is missing; the open stream is handed to the
        // response and not closed here.
        FileInputStream fis = new FileInputStream(file);
        WebResourceResponse response = new WebResourceResponse(actualMime, "", fis);
        // Paths matched by x9.u.y against .html get the one-hour policy; all others are marked
        // immutable.
        boolean immutable = !x9.u.y(path, ".html", true);
        Map<String, String> headers = cacheHeaders(length, immutable);
        response.setResponseHeaders(headers);
        return response;
    }

    public static WebResourceResponse notFound(String path) {
        byte[] body = "Not Found: ".concat(path).getBytes(x9.a_2.a);
        // no-store keeps the WebView from caching a 404 for a file that may appear later.
        Map<String, String> headers = Collections.singletonMap("Cache-Control", "no-store");
        headers.getClass();
        return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", headers, new ByteArrayInputStream(body));
    }

    public static String sniffMimeType(File file, String mime) {
        // Only types accepted by x9.u.C as image/ are sniffed; others are returned unchanged.
        if (x9.u.C(mime, "image/", false)) {
            try {
                FileInputStream fis = new FileInputStream(file);
                String sniffed;
                try {
                    byte[] magic = new byte[12];
                    int n = fis.read(magic);
                    // read returns -1 on an empty file, which becomes an empty array and keeps the
                    // fallback type.
                    sniffed = sniffImageType(mime, Arrays.copyOf(magic, n >= 0 ? n : 0));
                } catch (Throwable e) {
                    try {
                        throw e;
                    } catch (Throwable rethrown) {
                        kotlin.io.CloseableKt.closeFinally(fis, e);
                        throw rethrown;
                    }
                }
                fis.close();
                return sniffed;
            } catch (Exception ignored) {
            }
        }
        // Any error opening or reading the file also leaves the type unchanged.
        return mime;
    }

    /**
     * Checks the leading bytes against JPEG, PNG, GIF and WebP signatures, each only when enough
     * bytes exist (3, 8, 6 and 12). The WebP test compares bytes 0-3 and 8-11 and skips the four
     * in between. Unmatched data keeps the fallback.
     */
    public static String sniffImageType(String fallback, byte[] data) {
        if (!x9.u.C(fallback, "image/", false) || data.length == 0) {
            return fallback;
        }
        int n = data.length;
        if (n >= 3 && data[0] == -1 && data[1] == -40 && data[2] == -1) {
            return "image/jpeg";
        }
        if (n >= 8 && data[0] == -119 && data[1] == 80 && data[2] == 78 && data[3] == 71) {
            return "image/png";
        }
        if (n >= 6 && data[0] == 71 && data[1] == 73 && data[2] == 70) {
            return "image/gif";
        }
        if (n >= 12 && data[0] == 82 && data[1] == 73 && data[2] == 70 && data[3] == 70
                && data[8] == 87 && data[9] == 69 && data[10] == 66 && data[11] == 80) {
            return "image/webp";
        }
        return fallback;
    }

    public final File resolveFile(String path) {
        // The index lookup below runs only when no file exists at the exact path.
        File file = new File(root, path);
        if (file.isFile()) {
            return file;
        }
        File parent = file.getParentFile();
        if (parent == null) {
            return null;
        }
        String name = file.getName();
        name.getClass();
        String nfc = Normalizer.normalize(name, Normalizer.Form.NFC);
        nfc.getClass();
        String key = parent.getAbsolutePath();
        ConcurrentHashMap indexMap = this.dirIndexes;
        Object cachedIndex = indexMap.get(key);
        // With no index yet, one is built from the directory listing; a missing or unlistable
        // directory yields an empty index that is cached just the same.
        if (cachedIndex == null) {
            Map<String, File> index = new HashMap<>(256);
            if (parent.isDirectory()) {
                File[] files = parent.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            String fname = f.getName();
                            fname.getClass();
                            String fnorm = Normalizer.normalize(fname, Normalizer.Form.NFC);
                            fnorm.getClass();
                            // Each file is stored under its NFC name and its lower-cased NFC name;
                            // when two files differ only in case, the one listed later owns the
                            // lower-cased key.
                            index.put(fnorm, f);
                            String fnorm2 = fnorm.toLowerCase(Locale.ROOT);
                            fnorm2.getClass();
                            index.put(fnorm2, f);
                        }
                    }
                }
            }
            // If another thread stored an index first, that one is used and this one is discarded,
            // so all callers share one map per directory. Indexes are not rebuilt, so files added
            // after the first lookup are not found through them.
            Object previous = indexMap.putIfAbsent(key, index);
            if (previous != null) {
                cachedIndex = previous;
            } else {
                cachedIndex = index;
            }
        }
        Map<String, File> index = (Map<String, File>) cachedIndex;
        // An exact NFC match wins, then a lower-case match: a request for Actor1.PNG finds
        // actor1.png through the key actor1.png.
        File result = index.get(nfc);
        if (result == null) {
            String nfc2 = nfc.toLowerCase(Locale.ROOT);
            nfc2.getClass();
            result = index.get(nfc2);
        }
        return result;
    }
}
