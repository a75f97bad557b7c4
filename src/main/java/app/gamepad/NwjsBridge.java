/*
 * Exposes file, save-slot, clipboard, orientation, shader and asset-prefetch operations to WebView
 * JavaScript through @JavascriptInterface methods. Script-supplied paths go through resolvePath,
 * which throws when the canonical target leaves basePath, while save slots live in dataPath/save
 * under names passed through sanitizeFileName. Binary content crosses the bridge as a
 * {"type":"Buffer","data":[...]} JSON string, and readFileSync and decryptFile report failure with
 * the "\b\b\b" marker. Most methods catch exceptions and then log them or return a default, but a
 * null argument fails the getClass() check before the try and propagates to the caller. UI work is
 * posted to the activity's UI thread.
 */
package app.gamepad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.downloader.Concat;
import app.util.Strings;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// NWJSApi
public final class NwjsBridge {
	public final RpgMakerGameActivity activity;

	/**
	 * Root that every script-supplied path must stay inside; see requireInsideBase.
	 */
	public final String basePath;
	/**
	 * Parent of the save directory used by getFile, saveFile and removeFile.
	 */
	public final String dataPath;

	/**
	 * May be null or hold a null ImageCache; the prefetch methods check both levels before use.
	 */
	public final ValueHolder prefetcher;

	public NwjsBridge(RpgMakerGameActivity activity, String basePath, String dataPath, ValueHolder prefetcher) {
		// getClass() forces a NullPointerException here for null paths, so later code can rely on
		// both being non-null.
		basePath.getClass();
		dataPath.getClass();
		this.activity = activity;
		this.basePath = basePath;
		this.dataPath = dataPath;
		this.prefetcher = prefetcher;
	}

    // Nahradi znaky [/\\:*?"<>|] podtrzitkem.
	public static String sanitizeFileName(String name) {
		// Example: "slot:1/a" becomes "slot_1_a".
		return Pattern.compile("[/\\\\:*?\"<>|]").matcher(name).replaceAll("_");
	}

	public static String convertShader(String source, boolean isFragment) {
		if (x9.m_2.D(source, "#version 300 es", false)) return source;

		String converted = x9.u.A(source, "attribute ", "in ", false);
		converted = x9.u.A(converted, "varying ", (isFragment ? "in " : "out "), false);

		if (isFragment) {
			converted = x9.u.A(converted, "gl_FragColor", "_fragColor", false);
			// The \s* lets "texture2D (uv)" and "texture2D(uv)" both become "texture(uv)".
			converted = Pattern.compile("texture2D\\s*\\(").matcher(converted).replaceAll("texture(");
			converted = Pattern.compile("textureCube\\s*\\(").matcher(converted).replaceAll("texture(");

			// deklarace vystupu se vklada za radek s precision
			int precisionIdx = x9.m_2.K(converted, "precision ", 0, false, 6);
			// With lineEnd 24 the text splits into characters 0..24 and 25 onward, and the out
			// declaration lands between them; a negative precisionIdx prepends it instead, and a
			// negative lineEnd adds none.
			if (precisionIdx >= 0) {
				int lineEnd = x9.m_2.J(converted, '\n', precisionIdx, 4);
				if (lineEnd >= 0) {
					converted = Strings.concat(converted.substring(0, lineEnd + 1), "out vec4 _fragColor;\n", converted.substring(lineEnd + 1));
				}
			} else converted = "out vec4 _fragColor;\n".concat(converted);
		} else {
			converted = Pattern.compile("texture2D\\s*\\(").matcher(converted).replaceAll("texture(");
			converted = Pattern.compile("textureCube\\s*\\(").matcher(converted).replaceAll("texture(");
		}

		// Prefixing last keeps the version line ahead of any inserted declaration, since GLSL
		// requires it first.
		return "#version 300 es\n".concat(converted);
	}

    /* Rozliseni cesty: relativni se resi vuci base-adresari. */
	public final String resolvePath(String path) {
		// When the x9.u.C check against "/" holds, the path is validated and returned as given;
		// otherwise it is joined to basePath and returned in absolute form. Either branch throws
		// SecurityException before any file is touched.
		if (x9.u.C(path, "/", false)) {
			requireInsideBase(new File(path), path);
			return path;
		}
		File joined = new File(basePath, path);
		requireInsideBase(joined, path);
		return joined.getAbsolutePath();
	}

	/**
	 * Compares canonical forms, so ".." segments and symlinks are resolved first: with base
	 * /data/game, "saves/../x" becomes /data/game/x and passes, while "../etc" becomes /data/etc
	 * and throws.
	 */
	private void requireInsideBase(File file, String path) {
		try {
			String base = new File(basePath, ".").getCanonicalPath();
			String target = file.getCanonicalPath();
			// The separator guard stops a sibling such as /data/game2 from matching base
			// /data/game by plain prefix; the base itself also counts as inside.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (target.equals(base) || target.startsWith(prefix)) return;
		} catch (IOException e) {
			// A path that cannot be canonicalised counts as outside, with the IOException kept as
			// the cause.
			throw new SecurityException("Cannot resolve path: ".concat(path), e);
		}
		throw new SecurityException("Path outside base directory: ".concat(path));
	}

	/**
	 * Appends data to the resolved file after creating missing parent directories; any failure,
	 * including a rejected path, is logged and not reported back to script.
	 */
	@JavascriptInterface
	public final void appendFileSync(String path, String data) {
		path.getClass();
		data.getClass();

		try {
			String resolved = resolvePath(path);
			File file = new File(resolved);
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();

			// true opens the file for appending instead of truncating it.
			FileOutputStream fos = new FileOutputStream(file, true);
			try {
				l9.j.o0(fos, data, x9.a_2.a);
			} catch (Throwable t) {
				// closeFinally closes the stream on the failure path too, attaching any close
				// failure to the original throwable, which is then rethrown.
				kotlin.io.CloseableKt.closeFinally(fos, t);
				throw t;
			}
			kotlin.io.CloseableKt.closeFinally(fos, (Throwable) null);
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "appendFileSync failed: ".concat(path), e);
		}
	}

	@JavascriptInterface // clearAssetPrefetch: pokud je prefetcher == null, nedela nic (Kotlin `?.` opt-chain)
	public final void clearAssetPrefetch() {
		try {
			boolean hasCache = prefetcher != null && prefetcher.value != null;
			if (hasCache) prefetcher.value.clear();
		} catch (Exception e) {
			// Failures here go to Logcat and the engine log at W level rather than through
			// logError.
			EngineLog log = EngineLog.INSTANCE;
			String str = "clearAssetPrefetch failed: " + e.getMessage();
			Log.w("NWJSApi", str);
			log.writeLine("W", "NWJSApi", str);
		}
	}

	@JavascriptInterface
	public final void copyFileSync(String src, String dst) {
		src.getClass();
		dst.getClass();
		try {
			// Both ends must pass the base check; rejecting either one aborts before the copy runs
			// and is logged with both paths.
			File srcFile = new File(resolvePath(src));
			File dstFile = new File(resolvePath(dst));
			l9.j.f0(srcFile, dstFile);
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", Concat.join("copyFileSync failed: ", src, " -> ", dst), e);
		}
	}

	@JavascriptInterface
	public final String decryptFile(String path) {
		path.getClass();
		try {
			String resolved = resolvePath(path);
			File file = new File(resolved);
			// A missing file, or one of 16 bytes or fewer, yields the "\b\b\b" marker.
			if (file.exists()) {
				byte[] bytes = l9.j.j0(file);
				if (bytes.length > 16) { // odstrani 16-bajtovou hlavicku
					bytes = b9.j.Y0(16, bytes.length, bytes);

					JSONArray dataArr = new JSONArray();
					// & 0xFF sends bytes as 0..255, so byte -1 appears as 255, the same form
					// writeFileSync reads back.
					for (byte b : bytes) dataArr.put(b & 0xFF);
					return "{\"type\":\"Buffer\",\"data\":" + dataArr + "}";
				}
			}
			return "\b\b\b";
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "decryptFile failed: ".concat(path), e);
			return "\b\b\b";
		}
	}

	@JavascriptInterface
	public final String execDir() {
		return basePath;
	}

	@JavascriptInterface
	public final boolean existsSync(String path) {
		path.getClass();
		try {
			File file = new File(resolvePath(path));
			boolean exists = file.exists();
			return exists;
		} catch (Exception e) {
			// Paths outside basePath also land here, so they read as nonexistent rather than
			// raising.
			return false;
		}
	}

	@JavascriptInterface
	public final String getAssetPrefetchStats() {
		try {
			boolean hasCache = prefetcher != null && prefetcher.value != null;
			if (hasCache) {
				return prefetcher.value.stats();
			}
		} catch (Exception ignored) {}
		// Fallback when there is no cache or stats() throws: every counter zero.
		return "{\"offers\":0,\"hits\":0,\"ready\":0}";
	}

	@JavascriptInterface
	public final String getClipboard() {
		try {
			Object service = activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ((ClipboardManager) service).getPrimaryClip();
			if (clip != null) {
				// Only the first clip item is read; a clip without text, or any failure, gives an
				// empty string.
				ClipData.Item item = clip.getItemAt(0);
				if (item != null) {
					CharSequence text = item.getText();
					if (text != null) {
						String clipText = text.toString();
						if (clipText != null) return clipText;
					}
				}
			}
		} catch (Exception ignored) {}
		return "";
	}

	@JavascriptInterface
	public final String getFile(String name) {
		name.getClass();
		try {
			File dir = new File(dataPath, "save");
			// Save names bypass resolvePath and are only shaped by sanitizeFileName, so "a/b"
			// reads save/a_b.
			File file = new File(dir, sanitizeFileName(name));
			// null, not the "\b\b\b" marker, signals a missing or unreadable save.
			if (file.exists()) {
				String text = l9.j.l0(file, x9.a_2.a);
				return text;
			} else return null;
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "NWJSApi : Cant read save ".concat(name), e);
			return null;
		}
	}

	@JavascriptInterface
	public final double getFramerate() {
		return 60.0;
	}

	@JavascriptInterface
	public final String getNWBin(String path) {
		path.getClass();
		try {
			String resolved = resolvePath(path);
			File file = new File(resolved);
			String text = l9.j.l0(file, x9.a_2.a);
			return text;
		} catch (Exception e) {
			// Unlike readFileSync, failure here returns an empty string, indistinguishable from an
			// empty file.
			EngineLog.INSTANCE.logError("NWJSApi", "getNWBin failed: ".concat(path), e);
			return "";
		}
	}

	@JavascriptInterface
	public final long getSize(String path) {
		path.getClass();
		try {
			File file = new File(resolvePath(path));
			// File.length() gives 0 for a missing file, so missing, rejected and empty paths all
			// report 0.
			long length = file.length();
			return length;
		} catch (Exception e) {
			return 0L;
		}
	}

	@JavascriptInterface
	public final boolean isDir(String path) {
		path.getClass();
		try {
			File file = new File(resolvePath(path));
			boolean isDirectory = file.isDirectory();
			return isDirectory;
		} catch (Exception e) {
			return false;
		}
	}

	@JavascriptInterface
	public final boolean isFile(String path) {
		path.getClass();
		try {
			File file = new File(resolvePath(path));
			boolean isFile = file.isFile();
			return isFile;
		} catch (Exception e) {
			return false;
		}
	}

	@JavascriptInterface
	public final boolean isTranspileEnabled() {
		return true;
	}

	@JavascriptInterface
	public final boolean isWebGL() {
		return true;
	}

	@JavascriptInterface
	public final void lockOrientation(String mode) {
		mode.getClass();
		// Orientation changes go through runOnUiThread because @JavascriptInterface methods run
		// off the UI thread.
		Runnable task = new UiTask(this, mode, 0);
		activity.runOnUiThread(task);
	}

	@JavascriptInterface
	public final void mkdirSync(String path) {
		path.getClass();
		try {
			String resolved = resolvePath(path);
			File file = new File(resolved);
			file.mkdirs();
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "mkdirSync failed: ".concat(path), e);
		}
	}

	@JavascriptInterface // prefetchAssets: pokud je prefetcher == null, nedela nic (Kotlin `?.` opt-chain)
	public final void prefetchAssets(String stagesJson) {
		stagesJson.getClass();
		ValueHolder pf = this.prefetcher;

		if (pf == null) return;
		ImageCache cache = pf.value;
		if (cache == null) return;

		try {
			JSONArray arr = new JSONArray(stagesJson);
			ArrayList urls = new ArrayList(arr.length());
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				// optString with fallback "" turns missing entries into empty strings, which the
				// length check drops; ["a.png","","b.png"] prefetches two URLs, and prefetch is
				// skipped when none remain.
				String s = arr.optString(i, "");
				s.getClass();
				if (s.length() > 0) urls.add(s);
			}
			if (!(urls.isEmpty())) {
				cache.prefetch(urls);
			}
		} catch (Exception e) {
			// Malformed JSON arrives here as a JSONException and is logged as a warning.
			EngineLog log = EngineLog.INSTANCE;
			String str = "prefetchAssets failed: " + e.getMessage();
			Log.w("NWJSApi", str);
			log.writeLine("W", "NWJSApi", str);
		}
	}

	@JavascriptInterface
	public final String readFileSync(String path, String encoding) {
		path.getClass();
		encoding.getClass();

		try {
			String resolved = resolvePath(path);
			File file = new File(resolved);
			if (!file.exists()) return "\b\b\b"; // znacka pro chybejici soubor

			// Dispatch by name length: a name longer than three characters, e.g. "utf-8", goes to
			// Charset.forName, which throws on unknown names and so yields the marker; an empty
			// name returns Buffer JSON; one to three characters read with x9.a_2.a.
			if (encoding.length() > 0 && encoding.length() > 3) {
				Charset charset = Charset.forName(encoding);
				String text = l9.j.l0(file, charset);
				return text;
			}
			if (encoding.length() == 0) {
				byte[] bytes = l9.j.j0(file);
				JSONArray arr = new JSONArray();
				// Same unsigned 0..255 Buffer encoding as decryptFile.
				for (byte b : bytes) arr.put(b & 0xFF);
				return "{\"type\":\"Buffer\",\"data\":" + arr + "}";
			} else {
				String text = l9.j.l0(file, x9.a_2.a);
				return text;
			}
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "readFileSync failed: ".concat(path), e);
			return "\b\b\b";
		}
	}

	@JavascriptInterface
	public final String readdirSync(String path) {
		path.getClass();
		try {
			String resolved = resolvePath(path);
			File dir = new File(resolved);
			// A missing path or a plain file both give "[]", the same answer as a failure.
			if (dir.exists() && dir.isDirectory()) {
				// listFiles can return null on an I/O error; the empty list is then never added to
				// because the loop is skipped.
				File[] files = dir.listFiles();
				Collection names = files != null ? (Collection) new ArrayList(files.length) :
					kotlin.collections.CollectionsKt.emptyList();
				if (files != null) {
					for (File f : files) {
						names.add(f.getName());
					}
				}
				// Entries are bare names, not paths, in whatever order listFiles returned.
				String json = new JSONArray(names).toString();
				json.getClass();
				return json;
			} else return "[]";
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "readdirSync failed: ".concat(path), e);
			return "[]";
		}
	}

	@JavascriptInterface
	public final void removeFile(String name) {
		name.getClass();
		try {
			// Uses the same sanitised name as saveFile, so removeFile("a/b") deletes save/a_b.
			File dir = new File(dataPath, "save");
			File file = new File(dir, sanitizeFileName(name));
			file.delete();
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "removeFile failed: ".concat(name), e);
		}
	}

	@JavascriptInterface
	public final void renameFileSync(String oldPath, String newPath) {
		oldPath.getClass();
		newPath.getClass();
		try {
			File src = new File(resolvePath(oldPath));
			File dst = new File(resolvePath(newPath));
			src.renameTo(dst);
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", Concat.join("renameFileSync failed: ", oldPath, " -> ", newPath), e);
		}
	}

	@JavascriptInterface
	public final void saveBlob(String data64, String path) {
		data64.getClass();
		path.getClass();

		try {
			int commaIdx = x9.m_2.K(data64, ",", 0, false, 6); // data URL: vse do carky se zahodi
			String b64 = commaIdx >= 0 ? data64.substring(commaIdx + 1) : data64;
			// Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which is
			// logged below.
			byte[] bytes = Base64.decode(b64, 0);

			String targetPath;
			// Both "undefined" and an empty path write a file named blob_ plus the current epoch
			// millis directly under basePath, skipping resolvePath.
			if (path.equals("undefined") || path.length() == 0) {
				File file = new File(basePath, "blob_" + System.currentTimeMillis());
				targetPath = file.getAbsolutePath();
			} else {
				targetPath = resolvePath(path);
			}

			// No parent directories are created here, unlike writeFileSync, so a missing folder
			// makes this constructor throw and the failure is only logged.
			FileOutputStream fos = new FileOutputStream(new File(targetPath));
			try {
				fos.write(bytes);
			} catch (Throwable t) {
				kotlin.io.CloseableKt.closeFinally(fos, t);
				throw t;
			}
			kotlin.io.CloseableKt.closeFinally(fos, (Throwable) null);
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "saveBlob failed: ".concat(path), e);
		}
	}

	@JavascriptInterface
	public final void saveFile(String name, String data) {
		name.getClass();
		data.getClass();
		try {
			File dir = new File(dataPath, "save");
			// mkdirs first so the first save works when the save folder does not exist yet.
			dir.mkdirs();
			File file = new File(dir, sanitizeFileName(name));
			l9.j.n0(file, data, x9.a_2.a);
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "NWJSApi : Cant write save ".concat(name), e);
		}
	}

	@JavascriptInterface
	public final void setClipboard(String text) {
		text.getClass();
		try {
			// Kind 1 makes UiTask write the clipboard on the UI thread; the try covers only
			// posting, so failures inside the task are not logged here.
			activity.runOnUiThread(new UiTask(this, text, 1));
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "setClipboard failed", e);
		}
	}

	@JavascriptInterface
	public final boolean shouldDownscaleBitmaps() {
		return true;
	}

	@JavascriptInterface
	public final String transpileToGLSL3(String glsl, boolean isFragment) {
		glsl.getClass();
		try {
			String converted = convertShader(glsl, isFragment);
			return converted;
		} catch (Exception e) {
			// On any conversion error the caller receives the untouched source.
			EngineLog.INSTANCE.logError("NWJSApi", "transpileToGLSL3 failed", e);
			return glsl;
		}
	}

	@JavascriptInterface
	public final void unlinkSync(String path) {
		path.getClass();
		try {
			String resolved = resolvePath(path);
			File file = new File(resolved);
			// Any resolved path is accepted; File.delete removes a directory only when it is
			// empty.
			file.delete();
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "unlinkSync failed: ".concat(path), e);
		}
	}

	@JavascriptInterface
	public final void unlockOrientation() {
		// UNSPECIFIED hands the orientation choice back to the system, undoing lockOrientation.
		Runnable task = () -> activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		activity.runOnUiThread(task);
	}

	@JavascriptInterface
	public final void writeFileSync(String path, String data) {
		path.getClass();
		data.getClass();

		try {
			String resolved = resolvePath(path);
			File file = new File(resolved);
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();

			// Data that passes the Buffer-prefix check is parsed as JSON and written as raw bytes;
			// any other data is written as text.
			if (x9.u.C(data, "{\"type\":\"Buffer\",\"data\":", false)) {
				JSONObject obj = new JSONObject(data);
				JSONArray dataArr = obj.getJSONArray("data");

				byte[] bytes = new byte[dataArr.length()];
				int len = dataArr.length();
				// The (byte) cast narrows each int, so 255 is stored as 0xFF and 256 wraps to 0;
				// values emitted by decryptFile and readFileSync round-trip exactly.
				for (int i = 0; i < len; i++) bytes[i] = (byte) dataArr.getInt(i);
				l9.j.m0(file, bytes);
			} else l9.j.n0(file, data, x9.a_2.a);
		} catch (Exception e) {
			EngineLog.INSTANCE.logError("NWJSApi", "writeFileSync failed: ".concat(path), e);
		}
	}
}
