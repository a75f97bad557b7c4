/*
 * Runs a game page inside an Android WebView and serves its files from local storage, with the
 * behaviour picked by kind. With kind 0 the owner is an RpgMakerGameActivity: requests go through
 * its asset loader, and finished pages get bootstrap, FPS-limiter and mod-menu scripts. Main-frame
 * load errors are logged, and resource errors are logged only when enabled. The static handle
 * method serves the loader's paths: game files (with the index page rewritten), prefetched frames
 * and decrypted encrypted assets, or virtual __belnevio__ assets and a JSON miss report. Kind 1
 * only sends every navigation back into a WebViewActivity's own view.
 */
package app.gamepad;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.patch.ArtemisCompat;
import media.MimeUtils;

public final class GameWebViewClient extends WebViewClient
{
   /**
    * Chooses the behaviour of every override: 0 for the game activity, 1 for navigation
    * redirection. Any other value falls through to the plain WebViewClient behaviour.
    */
   public final int kind;
   /**
    * Its type must match kind: an RpgMakerGameActivity for kind 0, a WebChromeLogger whose
    * activity is a WebViewActivity for kind 1. A wrong pairing fails with a ClassCastException
    * when a callback runs.
    */
   public final Object owner;

   public GameWebViewClient(Object obj, int i) {
      this.kind = i;
      this.owner = obj;
   }

   @Override // android.webkit.WebViewClient
   public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // With kind 1, every URL is loaded into the activity's webview and true is returned. The
      // WebView therefore never navigates on its own, and links stay in that view rather than
      // opening elsewhere.
      switch (this.kind) {
         case 1:
            ((WebViewActivity) ((WebChromeLogger) this.owner).activity).webview.loadUrl(request.getUrl().toString());
            return true;
         default:
            return super.shouldOverrideUrlLoading(view, request);
      }
   }

   @Override // android.webkit.WebViewClient
   public void onPageFinished(WebView view, String url) {
      switch (this.kind) {
         case 0: {
            RpgMakerGameActivity activity = (RpgMakerGameActivity) this.owner;
            super.onPageFinished(view, url);
            // The size is logged as null by null when the view is missing. That is why each later
            // step checks view for null on its own.
            EngineLog.INSTANCE.logInfo("页面加载完成: " + url + " (" + (view != null ? Integer.valueOf(view.getWidth()) : null) + "x" + (view != null ? Integer.valueOf(view.getHeight()) : null) + ")");
            if (view != null) {
               // Focus is taken so that key and gamepad input reach the page as soon as it has
               // loaded.
               view.requestFocus();
            }
            if (view != null) {
               // The || guards keep any game type or bridge object the rewritten index page
               // already set. NWJSApi stubs are replaced only when that object exists. The console
               // is muted once per page, through BelnevioGameLog when it offers bindMutedConsole,
               // and otherwise by swapping in no-op functions.
               view.evaluateJavascript(kotlin.text.StringsKt.trimIndent("\n            (function(){\n              window.__BELNEVIO_GAME_TYPE__=window.__BELNEVIO_GAME_TYPE__||'" + activity.gameType + "';\n              window.__BELNEVIO_BRIDGE__=window.__BELNEVIO_BRIDGE__||{isWebGL:true,shouldDownscaleBitmaps:true,getFramerate:60,isTranspileEnabled:true};\n              if(typeof NWJSApi!=='undefined'){\n                try{\n                  NWJSApi.getFramerate=function(){return 60;};\n                  NWJSApi.isWebGL=function(){return true;};\n                  NWJSApi.shouldDownscaleBitmaps=function(){return true;};\n                  NWJSApi.isTranspileEnabled=function(){return true;};\n                }catch(e){}\n              }\n              // Mute plugin console on hot path, but keep buffering into BelnevioGameLog\n              if(!window.__BELNEVIO_CONSOLE_MUTE__){\n                if(window.BelnevioGameLog&&typeof BelnevioGameLog.bindMutedConsole==='function'){\n                  BelnevioGameLog.bindMutedConsole();\n                }else{\n                  window.__BELNEVIO_CONSOLE_MUTE__=true;\n                  var n=function(){};\n                  console.log=n; console.info=n; console.debug=n; console.warn=n;\n                }\n              }\n            })();\n            "), null);
               // A limit of zero or below injects no limiter. Any exception while building or
               // evaluating the script is logged, and the page keeps running without the limiter.
               if (activity.fpsLimit > 0) {
                  try {
                     String fps = x9.u.A(activity.fpsLimiterScript(), "__FPS_LIMIT__", String.valueOf(activity.fpsLimit), false);
                     // An empty script is not evaluated, so an empty limiter source is simply
                     // skipped.
                     if (fps.length() > 0) {
                        view.evaluateJavascript(fps, null);
                     }
                  } catch (Exception e) {
                     EngineLog.INSTANCE.logError("RpgMakerMV", "fps-limiter 注入失败", e);
                  }
               }
               if (activity.modMenuEnabled) {
                  // The __BELNEVIO_MOD_BOOT__ flag keeps a second page-finished call on the same
                  // page from loading the mod scripts twice. The UI script is loaded only from the
                  // core script's onload callback, so it always runs after the core script.
                  view.evaluateJavascript(kotlin.text.StringsKt.trimIndent("\n            (function(){\n              if(window.__BELNEVIO_MOD_BOOT__)return;\n              window.__BELNEVIO_MOD_BOOT__=true;\n              window.__BELNEVIO_GAME_TYPE__='" + x9.u.A(activity.gameType, "'", "", false) + "';\n              function load(src,cb){\n                var s=document.createElement('script');\n                s.src=src;\n                s.onload=function(){if(cb)cb();};\n                s.onerror=function(){console.error('[Belnevio] mod script failed',src);};\n                (document.head||document.documentElement).appendChild(s);\n              }\n              load('/__belnevio__/mod/belnevio-mod-core.js',function(){\n                load('/__belnevio__/mod/belnevio-mod-ui.js');\n              });\n            })();\n        "), null);
                  EngineLog.INSTANCE.logInfo("注入 MOD 菜单引导脚本 gameType=" + activity.gameType);
               }
            }
            if (view != null) {
               // Two follow-up tasks are queued on the view, one 100 ms and one 500 ms after the
               // page finishes. They run after all the scripts injected above.
               view.postDelayed(new WebViewScriptTask(view, 0), 100L);
               view.postDelayed(new WebViewScriptTask(view, 1), 500L);
            }
            return;
         }
         default:
            super.onPageFinished(view, url);
            return;
      }
   }

   @Override // android.webkit.WebViewClient
   public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
      switch (this.kind) {
         case 0: {
            super.onReceivedError(view, webResourceRequest, webResourceError);
            Uri url;
            String urlStr;
            // The chained null checks fall back to the text "unknown" when the request, its URI or
            // its string form is missing.
            if (webResourceRequest == null || (url = webResourceRequest.getUrl()) == null || (urlStr = url.toString()) == null) {
               urlStr = "unknown";
            }
            CharSequence description = null;
            // The code and description stay null when no error object is passed, and the log line
            // then prints null.
            Integer errorCode = webResourceError != null ? Integer.valueOf(webResourceError.getErrorCode()) : null;
            if (webResourceError != null) {
               description = webResourceError.getDescription();
            }
            // A failed main frame is always logged as an error. A failed subresource is logged as
            // a warning only while logResourceErrors is true, and is otherwise dropped.
            if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
               String message = "主页面加载失败: code=" + errorCode + " desc=" + description + " url=" + urlStr;
               Log.e("RpgMakerMV", message);
               EngineLog.INSTANCE.writeLine("E", "RpgMakerMV", message);
               return;
            } else if (((Boolean) ((RpgMakerGameActivity) this.owner).logResourceErrors.getValue()).booleanValue()) {
               String message = "资源加载失败: code=" + errorCode + " url=" + urlStr;
               Log.w("RpgMakerMV", message);
               EngineLog.INSTANCE.writeLine("W", "RpgMakerMV", message);
               return;
            } else {
               return;
            }
         }
         default:
            super.onReceivedError(view, webResourceRequest, webResourceError);
            return;
      }
   }

   @Override // android.webkit.WebViewClient
   public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
      try {
         switch (this.kind) {
            case 0: {
               WebViewAssetLoader assetLoader = ((RpgMakerGameActivity) this.owner).assetLoader;
               // Without an asset loader or a request, the default handling is used and nothing is
               // intercepted.
               if (assetLoader != null && webResourceRequest != null) {
                  Uri url = webResourceRequest.getUrl();
                  // The first GamePathHandler whose https authority and path prefix fit the request gets
                  // the path after the prefix (handle below). http and every other scheme are
                  // rejected; with no fit, null lets the WebView load the request itself.
                  return assetLoader.shouldInterceptRequest(url);
               }
               return super.shouldInterceptRequest(webView, webResourceRequest);
            }
            default:
               return super.shouldInterceptRequest(webView, webResourceRequest);
         }
      } catch (Throwable thrown) {
         // sneakyThrow never returns. The throw statement only ends the path for Java's flow
         // rules, so a checked exception escapes unchanged.
         throw sneakyThrow(thrown);
      }
   }

   /** What GamePathHandler.handle does: kind 0 serves the game's files, any other kind the virtual __belnevio__ ones. */
   public static WebResourceResponse handle(GamePathHandler handler, String rawPath) {
      try {
                  switch (handler.kind) {
                     case 0: {
                        WebResourceLoader loader = handler.loader;
                        File root = loader.root;
                        // rawPath is reduced to cleanPath, which is then decoded and normalised
                        // below before any file lookup.
                        String cleanPath = x9.m_2.Z(x9.m_2.Z(x9.m_2.f0(rawPath, '/'), '?'), '#');
                        if (x9.m_2.E(cleanPath, '%')) {
                           try {
                              // URLDecoder also turns '+' into a space. It throws on a malformed
                              // escape such as %zz, and in that case the raw text is kept.
                              cleanPath = URLDecoder.decode(cleanPath, "UTF-8");
                           } catch (Exception e) {
                              // keep the undecoded path
                           }
                        }
                        // A plus sign is swapped for a space only when the literal path is not a
                        // file under root and the spaced path exists. For example, img/a+b.png
                        // becomes img/a b.png only when that file is present, so real plus signs
                        // in file names survive.
                        if (x9.m_2.E(cleanPath, '+') && !new File(root, cleanPath).isFile()) {
                           String spaced = cleanPath.replace('+', ' ');
                           if (new File(root, spaced).isFile() || loader.resolveFile(spaced) != null) {
                              cleanPath = spaced;
                           }
                        }
                        // Unicode composed form makes an accented name match the same way whether
                        // the request sent the letter and its accent combined or separate.
                        String assetPath = Normalizer.normalize(cleanPath, Normalizer.Form.NFC);
                        // The root request (an empty path) and index.html requests get the
                        // rewritten page. Every other path is served as a plain asset further
                        // down.
                        if (assetPath.length() == 0 || assetPath.equals("index.html")
                              || x9.u.y(assetPath, "/index.html", false)) {
                           File indexFile = loader.resolveFile("index.html");
                           if (indexFile == null) {
                              // A game without an index.html gets a not-found response, not an
                              // empty page.
                              return WebResourceLoader.notFound(assetPath);
                           }
                           String tiledGifScript = "";
                           String html = l9.j.l0(indexFile, x9.a_2.a);
                           String gameType = loader.gameType;
                           // The bootstrap sets the game type and bridge before any game code
                           // runs. It records the WebGL maximum texture size when a context can be
                           // made, and otherwise falls back to 4096.
                           String bootstrap = kotlin.text.StringsKt.trimIndent("\n            <script>(function(){\n              window.__BELNEVIO_GAME_TYPE__='"
                                 + gameType
                                 + "';\n              window.__BELNEVIO_BRIDGE__={isWebGL:true,shouldDownscaleBitmaps:true,getFramerate:60,isTranspileEnabled:true};\n              try{\n                var c=document.createElement('canvas');\n                var gl=c.getContext('webgl')||c.getContext('experimental-webgl');\n                if(gl){\n                  var m=gl.getParameter(gl.MAX_TEXTURE_SIZE)|0;\n                  if(m>0) window.maximumTextureSize=m;\n                }\n              }catch(e){}\n              if(!window.maximumTextureSize) window.maximumTextureSize=4096;\n            })();</script>\n        ");
                           // Each patch tag below is filled only for the game types mv and mz.
                           // Other types leave them empty, and the empty ones are dropped before
                           // insertion.
                           String joiScript = Intrinsics.areEqual(gameType, "mv")
                                 ? "<script src=\"/__belnevio__/JoiMV.js\"></script>"
                                 : Intrinsics.areEqual(gameType, "mz")
                                 ? "<script src=\"/__belnevio__/JoiMZ.js\"></script>" : "";
                           String runtimePatchScript = Intrinsics.areEqual(gameType, "mv")
                                 ? "<script src=\"/__belnevio__/mv-runtime-patch.js\"></script>"
                                 : Intrinsics.areEqual(gameType, "mz")
                                 ? "<script src=\"/__belnevio__/mz-mobile-patch.js\"></script>" : "";
                           String perfBoostScript = !Intrinsics.areEqual(gameType, "mv") && !Intrinsics.areEqual(gameType, "mz") ? ""
                                 : "<script src=\"/__belnevio__/belnevio-perf-boost.js\"></script>";
                           String coasLazyScript = !Intrinsics.areEqual(gameType, "mv") && !Intrinsics.areEqual(gameType, "mz") ? ""
                                 : "<script src=\"/__belnevio__/belnevio-drill-coas-lazy.js\"></script>";
                           if (Intrinsics.areEqual(gameType, "mv") || Intrinsics.areEqual(gameType, "mz")) {
                              tiledGifScript = "<script src=\"/__belnevio__/belnevio-drill-tiled-gif-lazy.js\"></script>";
                           }
                           // Rewriting is skipped when this check against the game-log script name
                           // fails, which keeps a page from getting the injected tags twice.
                           if (!x9.m_2.D(html, "__belnevio__/belnevio-game-log.js", false)) {
                              Pattern mainScript = Pattern.compile("<script[^>]+src=[\"'][^\"']*main\\.js[\"'][^>]*>\\s*</script>",
                                    66);
                              // When the page loads main.js through a script tag, the injected
                              // tags are placed around that tag so they run in a fixed order
                              // relative to the game code.
                              if (mainScript.matcher(html).find()) {
                                 Iterable scripts = CollectionsKt.listOf(new String[]{"<script src=\"/__belnevio__/pixi-texture-patch.js\"></script>",
                                       joiScript, runtimePatchScript, perfBoostScript, coasLazyScript, tiledGifScript,
                                       "<script src=\"/__belnevio__/ogg-audio-patch.js\"></script>"});
                                 // Only non-empty tags are kept, so mv and mz pages get seven
                                 // patch scripts and other types get two.
                                 ArrayList present = new ArrayList<>();
                                 for (Object script : scripts) {
                                    if (((String) script).length() > 0) {
                                       present.add(script);
                                    }
                                 }
                                 // $0 keeps the matched main.js tag in place
                                 String replacement = bootstrap
                                       + "\n<script src=\"/__belnevio__/belnevio-game-log.js\"></script>\n<script src=\"/__belnevio__/nwjs-bootstrap.js\"></script>\n<script src=\"/__belnevio__/mobile-scale-patch.js\"></script>\n$0\n"
                                       + b9.k_2.l0(present, "\n", null, null, null, 62);
                                 // replaceAll rewrites every tag that matches. A page with two
                                 // main.js tags would get the injected block twice.
                                 html = mainScript.matcher(html).replaceAll(replacement);
                              } else {
                                 // Without a main.js tag, only the bootstrap and the three core
                                 // scripts are inserted, before the closing head tag. Without a
                                 // head tag they are placed at the very start of the page. The
                                 // patch scripts are left out on both of these paths.
                                 int headEnd = x9.m_2.K(html, "</head>", 0, true, 2);
                                 if (headEnd >= 0) {
                                    html = html.substring(0, headEnd) + bootstrap
                                          + "\n<script src=\"/__belnevio__/belnevio-game-log.js\"></script>\n<script src=\"/__belnevio__/nwjs-bootstrap.js\"></script>\n<script src=\"/__belnevio__/mobile-scale-patch.js\"></script>\n"
                                          + html.substring(headEnd);
                                 } else {
                                    html = bootstrap
                                          + "\n<script src=\"/__belnevio__/belnevio-game-log.js\"></script>\n<script src=\"/__belnevio__/nwjs-bootstrap.js\"></script>\n<script src=\"/__belnevio__/mobile-scale-patch.js\"></script>\n"
                                          + html;
                                 }
                              }
                           }
                           kotlin.Pair[] headers = new kotlin.Pair[3];
                           byte[] bytes = html.getBytes(x9.a_2.a);
                           WebResourceResponse response = new WebResourceResponse("text/html", "UTF-8",
                                 new ByteArrayInputStream(bytes));
                           // no-cache makes the WebView ask again on each load, so the page is
                           // rewritten every time instead of a stale copy being reused.
                           headers[0] = new kotlin.Pair("Cache-Control", "no-cache");
                           headers[1] = new kotlin.Pair("Access-Control-Allow-Origin", "*");
                           // The length is taken from the encoded bytes, not from the characters.
                           // For example, the text é is one character but two UTF-8 bytes.
                           headers[2] = new kotlin.Pair("Content-Length", String.valueOf(bytes.length));
                           response.setResponseHeaders(kotlin.collections.MapsKt.mapOf(headers));
                           return response;
                        }
                        ImageCache prefetcher = loader.imageCache;
                        if (prefetcher != null) {
                           // Only action-sequence paths are looked up in the prefetch cache. The
                           // LRU is read under the cache's lock, and hits counts the frames served
                           // from memory.
                           String key = GamepadMenuUtils.normalizeGamePath("/" + assetPath);
                           ImageEntry frame = null;
                           if (key != null && (x9.m_2.D(key, "Special__actionSeq", true)
                                 || x9.m_2.D(key, "special__actionseq", true))) {
                              synchronized (prefetcher.lock) {
                                 frame = (ImageEntry) prefetcher.lru.get(key);
                              }
                              if (frame != null) {
                                 prefetcher.hits.incrementAndGet();
                              }
                           }
                           if (frame != null) {
                              // A cached frame is always sent as image/jpeg, whatever extension
                              // the request had.
                              return WebResourceLoader.buildResponse("image/jpeg", frame.bytes, true);
                           }
                        }
                        // A miss on an action-sequence path asks the prefetcher to warm up related
                        // frames. Any failure there is ignored, and the request is still served
                        // from disk.
                        if (x9.m_2.D(assetPath, "Special__actionSeq", true)) {
                           try {
                              ImageCache seqPrefetcher = loader.imageCache;
                              if (seqPrefetcher != null) {
                                 seqPrefetcher.prefetch(MimeUtils.prefetchPath(assetPath));
                              }
                           } catch (Exception e) {
                              // prefetching is best effort
                           }
                        }
                        File file = loader.resolveFile(assetPath);
                        if (file != null) {
                           try {
                              String canonicalPath = file.getCanonicalPath();
                              // A trailing separator is added to both canonical paths before the
                              // comparison. A file resolved outside the canonical root, for
                              // example through .. or a link, gets a 403 with an empty body that
                              // must not be cached.
                              if (!x9.u.C(canonicalPath + File.separator, loader.canonicalRoot + File.separator, false)) {
                                 return new WebResourceResponse("text/plain", "UTF-8", 403,
                                       "Forbidden",
                                       Collections.singletonMap("Cache-Control", "no-store"),
                                       new ByteArrayInputStream(new byte[0]));
                              }
                              // A zero-length file is treated as missing: it is logged, recorded
                              // through ArtemisCompat and answered with not found.
                              if (file.isFile() && file.length() > 0L) {
                                 return WebResourceLoader.openFileResponse(file, assetPath, null);
                              }
                              String message = "empty/missing file: ".concat(assetPath);
                              Log.w("GameAssetPipe", message);
                              EngineLog.INSTANCE.writeLine("W", "GameAssetPipe", message);
                              ArtemisCompat.recordLogLine("empty:".concat(assetPath));
                              return WebResourceLoader.notFound(assetPath);
                           } catch (Exception e) {
                              EngineLog.INSTANCE.logError("GameAssetPipe", "serve failed: ".concat(assetPath), e);
                              ArtemisCompat.recordLogLine("serve:" + assetPath + ":" + e.getMessage());
                              return WebResourceLoader.notFound(assetPath);
                           }
                        }
                        // Fall back to the encrypted RPG Maker variant of the asset
                        WebResourceResponse decrypted = null;
                        String encryptedExt;
                        // Only .png, .ogg and .m4a requests have an encrypted counterpart, with
                        // the extensions .rpgmvp, .rpgmvo and .rpgmvm. Any other missing file goes
                        // straight to the 404 at the end.
                        if (x9.u.y(assetPath, ".png", true)) {
                           encryptedExt = ".rpgmvp";
                        } else if (x9.u.y(assetPath, ".ogg", true)) {
                           encryptedExt = ".rpgmvo";
                        } else if (x9.u.y(assetPath, ".m4a", true)) {
                           encryptedExt = ".rpgmvm";
                        } else {
                           encryptedExt = null;
                        }
                        if (encryptedExt != null) {
                           // The key is fetched lazily. A null key turns off all decryption, so
                           // encrypted assets then end in 404.
                           byte[] key = (byte[]) loader.keyLoader.getValue();
                           if (key != null) {
                              String encryptedPath = assetPath.substring(0, x9.m_2.O(assetPath, '.')).concat(encryptedExt);
                              File encrypted = loader.resolveFile(encryptedPath);
                              // The encrypted file must pass the same canonical-root check as
                              // plain files. If it fails, the request falls through to a 404
                              // rather than a 403.
                              if (encrypted != null && x9.u.C(encrypted.getCanonicalPath() + File.separator, loader.canonicalRoot + File.separator, false)) {
                                 String mime = MimeUtils.mimeTypeFor(assetPath);
                                 // The disk cache file name joins the hex hash of the absolute
                                 // path with the file name. Two a.rpgmvp files in different
                                 // folders therefore get different cache entries.
                                 String cacheName = Integer.toHexString(encrypted.getAbsolutePath()
                                       .hashCode()) + "_" + encrypted.getName();
                                 File cached = new File((File) loader.cacheDirLoader.getValue(), cacheName);
                                 // A disk copy is reused only when it is non-empty and no older
                                 // than the encrypted file, so replacing the game file forces a
                                 // new decryption.
                                 if (cached.isFile() && cached.length() > 0L
                                       && cached.lastModified() >= encrypted.lastModified()) {
                                    decrypted = WebResourceLoader.openFileResponse(cached, assetPath, WebResourceLoader.sniffMimeType(cached, mime));
                                 } else {
                                    String absolutePath = encrypted.getAbsolutePath();
                                    byte[] memoryCached;
                                    // The in-memory decrypted map and the cachedBytes total are
                                    // read and written only under loader.lock.
                                    synchronized (loader.lock) {
                                       memoryCached = (byte[]) loader.decryptedCache.get(absolutePath);
                                    }
                                    if (memoryCached != null) {
                                       decrypted = WebResourceLoader.buildResponse(WebResourceLoader.sniffImageType(mime, memoryCached), memoryCached, true);
                                    } else {
                                       try {
                                          byte[] raw = l9.j.j0(encrypted);
                                          // A file of 16 bytes or fewer has no payload, so no
                                          // response is built, and the request ends in the 404
                                          // path.
                                          if (raw.length > 16) {
                                             // Drop the 16-byte header and XOR the first 16 bytes with the key
                                             byte[] plain = b9.j.Y0(16, raw.length, raw);
                                             // The XOR stops at the shorter of 16 and the payload
                                             // length. The key must hold at least that many bytes,
                                             // or the loop throws and the request is logged as a
                                             // decrypt failure.
                                             int min = Math.min(16, plain.length);
                                             for (int i = 0; i < min; i++) {
                                                plain[i] ^= key[i];
                                             }
                                             try {
                                                // A failed disk write only costs a future
                                                // decryption, because the bytes still go into the
                                                // memory cache and into the response.
                                                l9.j.m0(cached, plain);
                                             } catch (Exception e) {
                                                // disk cache is optional
                                             }
                                             synchronized (loader.lock) {
                                                // cachedBytes grows by the size of each newly
                                                // decrypted asset. Nothing in this method ever
                                                // lowers it.
                                                loader.cachedBytes += (long) plain.length;
                                                loader.decryptedCache.put(absolutePath, plain);
                                             }
                                             decrypted = WebResourceLoader.buildResponse(WebResourceLoader.sniffImageType(mime, plain), plain, true);
                                          }
                                       } catch (Exception e) {
                                          EngineLog.INSTANCE.logError("GameAssetPipe", "decrypt failed ".concat(encryptedPath),
                                                e);
                                          decrypted = null;
                                       }
                                    }
                                 }
                              }
                           }
                        }
                        if (decrypted != null) {
                           return decrypted;
                        }
                        // Both the cleaned path and the raw path are logged, so a decoding or
                        // plus-sign rewrite that went wrong can be told apart from a file that is
                        // truly missing.
                        String message = "404 game asset: " + assetPath + " (raw=" + rawPath + ")";
                        Log.w("GameAssetPipe", message);
                        EngineLog.INSTANCE.writeLine("W", "GameAssetPipe", message);
                        ArtemisCompat.recordLogLine(assetPath);
                        return WebResourceLoader.notFound(assetPath);
                     }
                     default: {
                        WebResourceLoader loader = handler.loader;
                        // Virtual assets are looked up by the cleaned name, and no percent
                        // decoding or Unicode normalisation is applied to it.
                        String name = x9.m_2.Z(x9.m_2.f0(rawPath, '/'), '?');
                        if (name.equals("native-asset-log.json")) {
                           ArrayList misses = ArtemisCompat.drainLogLines();
                           // The report holds the lines that drainLogLines returns, together with
                           // their count. Prefetch hits and stats are added only when an image
                           // cache exists, and a failure while adding them leaves the report
                           // without those fields.
                           JSONObject report = new JSONObject().put("misses", new JSONArray(misses))
                                 .put("count", misses.size());
                           try {
                              ImageCache prefetcher = loader.imageCache;
                              if (prefetcher != null) {
                                 report.put("prefetchHits", prefetcher.hits.get());
                                 report.put("prefetch", new JSONObject(prefetcher.stats()));
                              }
                           } catch (Exception e) {
                              // prefetch stats are optional
                           }
                           byte[] bytes = report.toString().getBytes(x9.a_2.a);
                           // The report is built afresh on each request, and false is passed so it
                           // is not marked as cacheable as the other responses are.
                           return WebResourceLoader.buildResponse("application/json", bytes, false);
                        }
                        // The locations are tried in order: the bare name, then patches/, nwjs/
                        // and mod/. The first one found wins, so a bare file hides copies with the
                        // same name in those folders.
                        List candidates = CollectionsKt.listOf(new String[]{name, "patches/".concat(name), "nwjs/".concat(name),
                              "mod/".concat(name)});
                        kotlin.Pair found = AssetVault.instance.loadFirstAvailable(loader.activity, candidates);
                        if (found != null) {
                           return WebResourceLoader.buildResponse(MimeUtils.mimeTypeFor(name), (byte[]) found.getSecond(), true);
                        }
                        String message = "Belnevio asset missing: ".concat(name);
                        Log.w("GameAssetPipe", message);
                        EngineLog.INSTANCE.writeLine("W", "GameAssetPipe", message);
                        // A missing virtual asset gets a not-found response with an empty path,
                        // after a warning has been logged with the real name.
                        return WebResourceLoader.notFound("");
                     }
                  }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased at run time, so the original throwable is thrown as it
      // is, and Java's checked-exception rules do not apply to it.
      throw (T) thrown;
   }
}
