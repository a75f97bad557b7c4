/*
 * Answers requests for a game directory by mapping each request path to a response. Paths under
 * the reserved virtual prefix come from an asset store or an in-memory log. All other paths are
 * resolved under gameRoot with exact, Unicode-normalized and case-insensitive name matching. When
 * an image or audio file is absent, its encrypted counterpart is decrypted with a key read lazily
 * from System.json and kept in a cache guarded by cacheLock. Index pages are rewritten to load
 * extra scripts around the game's main script, image types are sniffed from leading bytes, and
 * files whose canonical path leaves gameRoot are refused.
 */
package app.gamepad;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import android.util.Log;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.patch.ArtemisCompat;
import media.MimeUtils;

public final class GameHttpServer extends y7.h_2 {
   public static final int NONE = 0;
   public final File gameRoot;
   public final RpgMakerGameActivity activity;
   public final String engineType;
   /**
    * Evaluated on first use by the decryption path. It reads data/System.json if that file exists,
    * otherwise www/data/System.json. It holds null when no usable key is found, which turns
    * decryption off.
    */
   public final kotlin.Lazy encryptionKeyLazy;
   public final ByteLimitedLruCache decryptCache;
   /**
    * Running total of decrypted bytes added to decryptCache, updated only while holding cacheLock.
    */
   public long cachedByteCount;
   /**
    * Monitor held around every get and put on decryptCache and around every update of
    * cachedByteCount.
    */
   public final Object cacheLock;

   public GameHttpServer(File gameRoot, RpgMakerGameActivity activity, String engineType) {
      super("127.0.0.1", 0);
      this.gameRoot = gameRoot;
      this.activity = activity;
      this.engineType = engineType;
      this.encryptionKeyLazy = kotlin.LazyKt.lazy(() -> {
         File systemJson = new File(new File(this.gameRoot, "data"), "System.json");
         if (!systemJson.exists()) {
            systemJson = new File(this.gameRoot, "www/data/System.json");
         }

         return loadEncryptionKey(systemJson);
      });
      this.decryptCache = new ByteLimitedLruCache(this, 2);
      this.cacheLock = new Object();
   }

   /**
    * Reads the encryptionKey string from the JSON text of systemJson and turns each pair of hex
    * digits into one byte, so 32 hex digits give a 16-byte key. An odd trailing digit is dropped
    * because len is length / 2. Returns null when the key is absent or empty, and also, after
    * logging, when reading, JSON parsing or hex parsing throws.
    */
   public static byte[] loadEncryptionKey(File systemJson) {
      try {
         String hexKey = new JSONObject(l9.j.l0(systemJson, x9.a_2.a)).optString("encryptionKey", "");
         if (hexKey.length() == 0) {
            return null;
         }

         int len = hexKey.length() / 2;
         byte[] key = new byte[len];

         for (int i = 0; i < len; i++) {
            int offset = i * 2;
            String hexByte = hexKey.substring(offset, offset + 2);
            kotlin.text.CharsKt.checkRadix(16);
            // Two hex digits parse to 0..255, and the cast keeps the low 8 bits, so "ff" becomes
            // -1.
            key[i] = (byte)Integer.parseInt(hexByte, 16);
         }

         EngineLog log = EngineLog.INSTANCE;
         String message = "Loaded encryption key (" + len + " bytes)";
         Log.d("GameHTTP", message);
         log.writeLine("D", "GameHTTP", message);
         return key;
      } catch (Exception e) {
         EngineLog.INSTANCE.logError("GameHTTP", "Failed to parse encryption key", e);
         return null;
      }
   }

   /**
    * Handles one request in stages: decode the path, answer the virtual prefix, otherwise resolve
    * under gameRoot with an encrypted-asset fallback.
    */
   @Override
   public final y7.f_2 e(y7.c_2 request) {
      try {
         String uri = request.f;
         String rawPath = x9.m_2.f0(uri, '/');
         String path = rawPath;
         // An empty path is served as index.html.
         if (path.length() == 0) {
            path = "index.html";
         } else if (x9.m_2.E(path, '%')) {
            try {
               String decoded = new URI("http://x/" + path).getPath();
               decoded = x9.m_2.R(decoded, "/");
               if (decoded.length() > 0) {
                  path = decoded;
               } else {
                  path = URLDecoder.decode(path, "UTF-8");
               }
            } catch (Exception uriError) {
               try {
                  path = URLDecoder.decode(path, "UTF-8");
               } catch (Exception decodeError) {
                  // keep the undecoded path
               }
            }
         }

         // Paths under "__belnevio__/" are served virtually and never read from gameRoot.
         if (x9.u.C(path, "__belnevio__/", false)) {
            path = x9.m_2.R(path, "__belnevio__/");
            // Returns the drained lines as {"misses":[...],"count":n} with no-store, so each poll
            // sees fresh data.
            if (path.equals("native-asset-log.json")) {
               ConcurrentLinkedQueue missQueue = WebResourceLoader.queue;
               ArrayList misses = ArtemisCompat.drainLogLines();
               String json = new JSONObject().put("misses", new JSONArray(misses)).put("count", misses.size()).toString();
               byte[] jsonBytes = json.getBytes(x9.a_2.a);
               ByteArrayInputStream jsonStream = new ByteArrayInputStream(jsonBytes);
               long jsonLength = (long)jsonBytes.length;
               y7.f_2 logResponse = new y7.f_2(2, "application/json", jsonStream, jsonLength);
               logResponse.a("Access-Control-Allow-Origin", "*");
               logResponse.a("Cache-Control", "no-store");
               return logResponse;
            } else {
               // Lookup order matters: the plain name wins over the patches/, nwjs/ and mod/
               // copies. The first candidate AssetVault finds is served with a one-day cache
               // lifetime.
               List candidates = CollectionsKt.listOf(new String[]{path, "patches/" + path, "nwjs/" + path, "mod/" + path});
               kotlin.Pair result = AssetVault.instance.loadFirstAvailable(this.activity, candidates);
               if (result != null) {
                  byte[] data = (byte[])result.getSecond();
                  String mime = MimeUtils.mimeTypeFor(path);
                  ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
                  long dataLength = (long)data.length;
                  y7.f_2 assetResponse = new y7.f_2(2, mime, dataStream, dataLength);
                  assetResponse.a("Access-Control-Allow-Origin", "*");
                  assetResponse.a("Cache-Control", "public, max-age=86400");
                  return assetResponse;
               } else {
                  EngineLog log = EngineLog.INSTANCE;
                  String message = "Patch asset not found: " + path;
                  Log.e("GameHTTP", message);
                  log.writeLine("E", "GameHTTP", message);
                  return y7.h_2.c(16, "Not Found: " + path);
               }
            }
         } else {
            // resolveFile returns null when neither the exact name nor a normalized or
            // case-insensitive sibling exists, and that null triggers the encrypted fallback.
            File resolvedFile = this.resolveFile(path);
            if (resolvedFile == null) {
               String decKey = null;
               // decKey is the extension of the encrypted form. A request for img/Title.png looks
               // for img/Title.rpgmvp, .ogg maps to .rpgmvo and .m4a to .rpgmvm, and other types
               // skip decryption.
               if (x9.u.y(path, ".png", true)) {
                  decKey = ".rpgmvp";
               } else if (x9.u.y(path, ".ogg", true)) {
                  decKey = ".rpgmvo";
               } else if (x9.u.y(path, ".m4a", true)) {
                  decKey = ".rpgmvm";
               }

               y7.f_2 response = null;
               if (decKey != null) {
                  byte[] key = (byte[])this.encryptionKeyLazy.getValue();
                  if (key != null) {
                     int dotIdx = x9.m_2.O(path, '.');
                     String encryptedPath = path.substring(0, dotIdx) + decKey;
                     File encrypted = this.resolveFile(encryptedPath);
                     // The encrypted file must also lie under gameRoot. Appending the separator to
                     // both sides stops a root of /game from accepting /game2/x.
                     if (encrypted != null && x9.u.C(encrypted.getCanonicalPath() + File.separator, this.gameRoot.getCanonicalPath() + File.separator, false)) {
                        // The key is the absolute path of the file actually found, so different
                        // spellings that resolve to the same file share one entry.
                        String cacheKey = encrypted.getAbsolutePath();

                        try {
                           String mime = "application/octet-stream";
                           if (x9.u.y(path, ".png", true)) {
                              mime = "image/png";
                           } else if (x9.u.y(path, ".ogg", true)) {
                              mime = "audio/ogg";
                           } else if (x9.u.y(path, ".m4a", true)) {
                              mime = "audio/mp4";
                           }

                           byte[] bytes;
                           // The lock is released while decrypting, so concurrent misses for one
                           // key each decrypt the file.
                           synchronized (this.cacheLock) {
                              bytes = (byte[])this.decryptCache.get(cacheKey);
                           }

                           if (bytes != null) {
                              String servedMime = x9.u.C(mime, "image/", false) ? detectImageMime(mime, bytes) : mime;
                              ByteArrayInputStream cachedStream = new ByteArrayInputStream(bytes);
                              long cachedLength = (long)bytes.length;
                              response = new y7.f_2(2, servedMime, cachedStream, cachedLength);
                              response.a("Cache-Control", "public, max-age=3600");
                              response.a("Access-Control-Allow-Origin", "*");
                           } else {
                              byte[] encData = l9.j.j0(encrypted);
                              // Files of 16 bytes or fewer leave response null and end as Not
                              // Found.
                              if (encData.length > 16) {
                                 // skip the 16-byte header, then XOR the first 16 bytes with the key
                                 byte[] decrypted = b9.j.Y0(16, encData.length, encData);
                                 // min covers payloads shorter than 16 bytes: a 5-byte payload has
                                 // only 5 bytes XORed.
                                 int xorLen = Math.min(16, decrypted.length);

                                 for (int i = 0; i < xorLen; i++) {
                                    decrypted[i] = (byte)(decrypted[i] ^ key[i]);
                                 }

                                 synchronized (this.cacheLock) {
                                    this.cachedByteCount += (long)decrypted.length;
                                    this.decryptCache.put(cacheKey, decrypted);
                                 }

                                 // Sniffing catches images stored as JPEG or another format behind
                                 // a .png name.
                                 String servedMime = x9.u.C(mime, "image/", false) ? detectImageMime(mime, decrypted) : mime;
                                 EngineLog log = EngineLog.INSTANCE;
                                 String message = "Serving decrypted: " + path + " (from " + encryptedPath + ")";
                                 Log.d("GameHTTP", message);
                                 log.writeLine("D", "GameHTTP", message);
                                 ByteArrayInputStream decryptedStream = new ByteArrayInputStream(decrypted);
                                 long decryptedLength = (long)decrypted.length;
                                 response = new y7.f_2(2, servedMime, decryptedStream, decryptedLength);
                                 response.a("Cache-Control", "public, max-age=3600");
                                 response.a("Access-Control-Allow-Origin", "*");
                              }
                           }
                        } catch (Exception e) {
                           // A failure here only logs. response stays null and the request ends as
                           // Not Found.
                           EngineLog.INSTANCE.logError("GameHTTP", "Decryption failed for " + encryptedPath, e);
                        }
                     }
                  }
               }

               if (response != null) {
                  return response;
               } else {
                  EngineLog log = EngineLog.INSTANCE;
                  String message = "404 Not Found: raw='" + rawPath + "' decoded='" + path + "' gameRoot=" + this.gameRoot.getAbsolutePath();
                  Log.w("GameHTTP", message);
                  log.writeLine("W", "GameHTTP", message);
                  ArtemisCompat.recordLogLine(path);
                  return y7.h_2.c(16, "Not Found: " + path);
               }
            } else {
               String canonicalPath = resolvedFile.getCanonicalPath();
               String rootCanonicalPath = this.gameRoot.getCanonicalPath();
               // Same containment rule as for encrypted files: a resolved path whose canonical
               // form escapes gameRoot, for instance through ../ segments, is answered Forbidden.
               if (!x9.u.C(canonicalPath + File.separator, rootCanonicalPath + File.separator, false)) {
                  return y7.h_2.c(15, "Forbidden");
               } else {
                  try {
                     // Only index.html at the root, or any path ending in /index.html, is
                     // rewritten. Every other file is streamed unchanged.
                     if (!path.equals("index.html") && !x9.u.y(path, "/index.html", false)) {
                        return buildFileResponse(resolvedFile, path);
                     } else {
                        return this.buildIndexResponse(resolvedFile);
                     }
                  } catch (FileNotFoundException e) {
                     return y7.h_2.c(16, "Not Found: " + path);
                  } catch (Exception e) {
                     EngineLog.INSTANCE.logError("GameHTTP", "Error serving " + path, e);
                     return y7.h_2.c(29, "Error: " + e.getMessage());
                  }
               }
            }
         }
      } catch (Throwable t) {
         // Exceptions not handled above, including IOException from getCanonicalPath, reach the
         // caller unchanged.
         throw sneakyThrow(t);
      }
   }

   /**
    * Reads the page as text, picks scripts by engineType, and returns it as no-cache HTML. With
    * "mv" six extra scripts are chosen; with "mz" five, lacking the runtime patch; with any other
    * type only the texture patch.
    */
   public final y7.f_2 buildIndexResponse(File indexFile) throws IOException {
      String html = l9.j.l0(indexFile, x9.a_2.a);
      String engineType = this.engineType;
      String joiScript;
      if (Intrinsics.areEqual(engineType, "mv")) {
         joiScript = "<script type=\"text/javascript\" src=\"/__belnevio__/JoiMV.js\"></script>";
      } else if (Intrinsics.areEqual(engineType, "mz")) {
         joiScript = "<script type=\"text/javascript\" src=\"/__belnevio__/JoiMZ.js\"></script>";
      } else {
         joiScript = "";
      }

      String runtimePatchScript;
      if (Intrinsics.areEqual(engineType, "mv")) {
         runtimePatchScript = "<script type=\"text/javascript\" src=\"/__belnevio__/mv-runtime-patch.js\"></script>";
      } else {
         runtimePatchScript = "";
      }

      String perfBoostScript;
      if (!Intrinsics.areEqual(engineType, "mv") && !Intrinsics.areEqual(engineType, "mz")) {
         perfBoostScript = "";
      } else {
         perfBoostScript = "<script type=\"text/javascript\" src=\"/__belnevio__/belnevio-perf-boost.js\"></script>";
      }

      String coasLazyScript;
      if (!Intrinsics.areEqual(engineType, "mv") && !Intrinsics.areEqual(engineType, "mz")) {
         coasLazyScript = "";
      } else {
         coasLazyScript = "<script type=\"text/javascript\" src=\"/__belnevio__/belnevio-drill-coas-lazy.js\"></script>";
      }

      String tiledGifLazyScript;
      if (Intrinsics.areEqual(engineType, "mv") || Intrinsics.areEqual(engineType, "mz")) {
         tiledGifLazyScript = "<script type=\"text/javascript\" src=\"/__belnevio__/belnevio-drill-tiled-gif-lazy.js\"></script>";
      } else {
         tiledGifLazyScript = "";
      }

      // inject only once
      if (!x9.m_2.D(html, "__belnevio__/belnevio-game-log.js", false)) {
         // Matches a main.js script tag with either quote style and an empty body. Every match is
         // replaced.
         Pattern mainPattern = Pattern.compile("<script[^>]+src=[\"'][^\"']*main\\.js[\"'][^>]*>\\s*</script>", 66);
         Matcher matcher = mainPattern.matcher(html);
         if (matcher.find()) {
            List scripts = CollectionsKt.listOf(new String[]{"<script type=\"text/javascript\" src=\"/__belnevio__/pixi-texture-patch.js\"></script>",
                  joiScript, runtimePatchScript, perfBoostScript, coasLazyScript, tiledGifLazyScript});
            ArrayList nonEmptyScripts = new ArrayList();
            for (Object script : scripts) {
               if (((String)script).length() > 0) {
                  nonEmptyScripts.add(script);
               }
            }

            // Empty entries are filtered out first, so the join leaves no blank lines.
            String extraScripts = b9.k_2.l0(nonEmptyScripts, "\n", null, null, null, 62);
            // $0 keeps the matched main.js tag
            String scaleScript = "<script type=\"text/javascript\" src=\"/__belnevio__/belnevio-game-log.js\"></script>\n<script type=\"text/javascript\" src=\"/__belnevio__/nwjs-bootstrap.js\"></script>\n<script type=\"text/javascript\" src=\"/__belnevio__/mobile-scale-patch.js\"></script>\n$0";
            // Resulting order is game-log, bootstrap and scale patch, then the original main.js
            // tag, then the engine-specific scripts after it.
            html = matcher.replaceAll(extraScripts.length() > 0 ? scaleScript + "\n" + extraScripts : scaleScript);
         } else {
            // Without a main.js tag only the three base scripts are added, before </head> when
            // found and otherwise at the very start. Engine-specific scripts are not injected on
            // this path.
            int headClose = x9.m_2.K(html, "</head>", 0, true, 2);
            html = headClose >= 0
               ? html.substring(0, headClose)
                  + "<script type=\"text/javascript\" src=\"/__belnevio__/belnevio-game-log.js\"></script>\n<script type=\"text/javascript\" src=\"/__belnevio__/nwjs-bootstrap.js\"></script>\n<script type=\"text/javascript\" src=\"/__belnevio__/mobile-scale-patch.js\"></script>\n"
                  + html.substring(headClose)
               : "<script type=\"text/javascript\" src=\"/__belnevio__/belnevio-game-log.js\"></script>\n<script type=\"text/javascript\" src=\"/__belnevio__/nwjs-bootstrap.js\"></script>\n<script type=\"text/javascript\" src=\"/__belnevio__/mobile-scale-patch.js\"></script>\n"
                  + html;
         }

         EngineLog log = EngineLog.INSTANCE;
         String message = "Injected nwjs-bootstrap + scale + JoiPlay engine patches into index.html (type=" + engineType + ")";
         Log.d("GameHTTP", message);
         log.writeLine("D", "GameHTTP", message);
      }

      // The length comes from the encoded bytes, not the string, so multi-byte characters are
      // counted correctly.
      byte[] data = html.getBytes(x9.a_2.a);
      ByteArrayInputStream htmlStream = new ByteArrayInputStream(data);
      long htmlLength = (long)data.length;
      y7.f_2 response = new y7.f_2(2, "text/html", htmlStream, htmlLength);
      response.a("Access-Control-Allow-Origin", "*");
      response.a("Cache-Control", "no-cache");
      return response;
   }

   /**
    * Streams a file with a MIME type guessed from the request path and, for images, corrected by
    * sniffing. The body stream is opened after the peek stream closes and is handed to the
    * response unclosed. A missing file throws FileNotFoundException to the caller.
    */
   public static y7.f_2 buildFileResponse(File file, String path) throws FileNotFoundException {
      String guessedMime = MimeUtils.mimeTypeFor(path);
      String mime = guessedMime;
      if (x9.u.C(guessedMime, "image/", false)) {
         // sniff the real image type from the first bytes
         try (FileInputStream peekStream = new FileInputStream(file)) {
            byte[] peek = new byte[12];
            // read may fill fewer than 12 bytes or return -1 at end of file. The copy is trimmed
            // to what was read, and an empty header leaves the guess unchanged.
            int bytesRead = peekStream.read(peek);
            mime = detectImageMime(guessedMime, Arrays.copyOf(peek, bytesRead < 0 ? 0 : bytesRead));
         } catch (Exception e) {
            mime = guessedMime;
         }
      }

      FileInputStream fileStream = new FileInputStream(file);
      long len = file.length();
      y7.f_2 response = new y7.f_2(2, mime, fileStream, len);
      response.a("Access-Control-Allow-Origin", "*");
      response.a("Access-Control-Allow-Methods", "GET, HEAD, OPTIONS");
      response.a("Access-Control-Allow-Headers", "*");
      // Text, JavaScript and JSON get no Cache-Control header. All other types get one-hour
      // caching.
      if (!x9.u.C(mime, "text/", false)
         && !mime.equals("application/javascript")
         && !mime.equals("application/json")) {
         response.a("Cache-Control", "public, max-age=3600");
      }

      return response;
   }

   /**
    * Returns the given type unchanged unless it starts with image/ and the header is non-empty.
    * Otherwise the first matching signature wins, checked in the order JPEG, PNG, GIF, WebP. For
    * example, a .png request whose bytes begin FF D8 FF is served as image/jpeg. An unrecognized
    * header keeps the guessed type.
    */
   public static String detectImageMime(String mime, byte[] header) {
      if (x9.u.C(mime, "image/", false) && header.length != 0) {
         int length = header.length;
         // JPEG: FF D8 FF
         if (length >= 3 && header[0] == (byte)0xFF && header[1] == (byte)0xD8 && header[2] == (byte)0xFF) {
            return "image/jpeg";
         }

         // PNG: 89 'P' 'N' 'G'
         if (length >= 8 && header[0] == (byte)0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
            return "image/png";
         }

         // GIF is recognized from its first three letters alone, although six bytes are required.
         if (length >= 6 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F') {
            return "image/gif";
         }

         // "RIFF" .... "WEBP"
         if (length >= 12 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
            && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P') {
            mime = "image/webp";
         }
      }

      return mime;
   }

   /**
    * Maps a relative path to a regular file under gameRoot. Only the last name segment is matched
    * loosely; the parent directory must exist as spelled. For example, img/Face.PNG finds
    * img/face.png in the case-insensitive pass.
    */
   public final File resolveFile(String path) {
      File f = new File(this.gameRoot, path);
      if (f.exists() && f.isFile()) {
         return f;
      } else {
         File parent = f.getParentFile();
         if (parent != null) {
            String name = f.getName();
            if (parent.exists() && parent.isDirectory()) {
               File[] siblings = parent.listFiles();
               if (siblings != null) {
                  // first match by Unicode-normalized name, then ignoring case
                  String normalizedName = Normalizer.normalize(name, Normalizer.Form.NFC);

                  // NFC comparison lets a name stored in decomposed form, with a separate
                  // combining accent, match a request sent in composed form.
                  for (File cand : siblings) {
                     if (cand.isFile()) {
                        String candName = Normalizer.normalize(cand.getName(), Normalizer.Form.NFC);
                        if (Intrinsics.areEqual(candName, normalizedName)) {
                           return cand;
                        }
                     }
                  }

                  // Locale.ROOT keeps lowercasing independent of the device locale, for example
                  // for the Turkish dotted and dotless i.
                  String lowerName = name.toLowerCase(Locale.ROOT);

                  // Directories are skipped in both passes, and listing order decides which of
                  // several case variants wins.
                  for (File cand : siblings) {
                     if (cand.isFile()) {
                        String candLower = cand.getName().toLowerCase(Locale.ROOT);
                        if (candLower.equals(lowerName)) {
                           return cand;
                        }
                     }
                  }
               }
            }
         }

         return null;
      }
   }

   // rethrows checked exceptions that serve() cannot declare
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at run time, so the original Throwable is thrown as is. The
      // RuntimeException return type only lets callers write throw sneakyThrow(t).
      throw (T)thrown;
   }
}
