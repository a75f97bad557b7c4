/*
 * Tests for the RPG Maker game screen, run in Robolectric on game folders built by RpgTestBase.
 * Each test launches the screen the way the app's launcher channel does, then drives one of its
 * request paths: the WebView load, the local HTTP server, the WebViewClient interceptor, the NW.js
 * file bridge, the mod badge and bridge, the FPS limiter injected when the page finishes, and the
 * console logger. The server and the interceptor are checked against the same cases. Those cases
 * are script injection, picture decryption, refusing paths that leave the game folder, and
 * recording misses in a JSON log.
 */
package com.belnevio.rpgmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gamepad.ModMenuBridge;
import app.gamepad.NwjsBridge;

@RunWith(RobolectricTestRunner.class)
public class RpgMakerGameActivityTest extends RpgTestBase {
    @Test
    public void launchLoadsTheGameAddress() throws Exception {
        // The arguments after the folder are virtual gamepad on, mod menu on, and an FPS limit of
        // 0. For both MV and MZ games the page is served from the same virtual https host under
        // /game/.
        RpgMakerGameActivity activity = launch(game("mv"), true, true, 0);
        assertEquals("https://appassets.androidplatform.net/game/index.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void httpServerServesInjectsDecryptsRefusesAndLogsMisses() throws Exception {
        // An MZ game keeps index.html at the folder's top, so the server's root is the game folder
        // itself and paths below carry no www/ prefix.
        RpgMakerGameActivity activity = launch(game("mz"), true, true, 0);
        int port = activity.httpServer.getListeningPort();
        // get answers a two-slot array: the status code boxed as Integer, then the body bytes,
        // which come from the error stream for codes 400 and above.
        Object[] index = get(port, "/");
        String html = new String((byte[]) index[1], StandardCharsets.UTF_8);
        assertEquals(200, index[0]);
        assertTrue(html.contains("/__belnevio__/nwjs-bootstrap.js") && html.contains("/__belnevio__/JoiMZ.js"));
        // Only a.rpgmvp exists on disk, so a 200 with bytes equal to png shows the server mapped
        // the .png name to the encrypted file, dropped the 16-byte header and undid the key XOR.
        Object[] pic = get(port, "/img/pictures/a.png");
        assertEquals(200, pic[0]);
        assertArrayEquals(png, (byte[]) pic[1]);
        // mzgame2 is a sibling whose name begins with the root's name. It is refused, so the
        // containment check compares whole path segments rather than a string prefix.
        assertEquals(403, get(port, "/../mzgame2/x.txt")[0]);
        // The same escape asking for a.png answers 404 rather than 403, although a.rpgmvp sits in
        // that sibling folder.
        assertEquals(404, get(port, "/../mzgame2/a.png")[0]);
        assertEquals(404, get(port, "/img/missing.png")[0]);
        assertTrue(log().contains("404 Not Found: raw='img/missing.png'"));
        String misses = new String((byte[]) get(port, "/__belnevio__/native-asset-log.json")[1], StandardCharsets.UTF_8);
        // The miss log is JSON with forward slashes escaped as \/, which is why the expected text
        // holds a backslash.
        assertTrue(misses, misses.contains("img\\/missing.png"));
    }

    @Test
    public void webViewClientServesInjectsDecryptsAndPackagedScripts() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), true, true, 0);
        String base = "https://appassets.androidplatform.net";
        // Robolectric's shadow keeps the client the activity installed, so requests can be fed to
        // it directly without a real WebView.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String html = new String(read(client.shouldInterceptRequest(activity.webView, request(base + "/game/index.html")).getData()), StandardCharsets.UTF_8);
        // The MV page carries the game type as a window global as well as the MV-specific script,
        // so one injector serves both engines with a different marker.
        assertTrue(html.contains("window.__BELNEVIO_GAME_TYPE__='mv'") && html.contains("/__belnevio__/JoiMV.js"));
        WebResourceResponse pic = client.shouldInterceptRequest(activity.webView, request(base + "/game/img/pictures/a.png"));
        assertEquals("image/png", pic.getMimeType());
        assertArrayEquals(png, read(pic.getData()));
        // Paths under /__belnevio__/ are answered from scripts packaged with the app, not from the
        // game folder.
        String core = new String(read(client.shouldInterceptRequest(activity.webView, request(base + "/__belnevio__/mod/belnevio-mod-core.js")).getData()), StandardCharsets.UTF_8);
        assertTrue(core.contains("window.BelnevioMod"));
        assertEquals(403, client.shouldInterceptRequest(activity.webView, request(base + "/game/../www2/x.txt")).getStatusCode());
        assertEquals(404, client.shouldInterceptRequest(activity.webView, request(base + "/game/../www2/a.png")).getStatusCode());
        assertEquals(404, client.shouldInterceptRequest(activity.webView, request(base + "/game/img/none.png")).getStatusCode());
        String misses = new String(read(client.shouldInterceptRequest(activity.webView, request(base + "/__belnevio__/native-asset-log.json")).getData()), StandardCharsets.UTF_8);
        assertTrue(misses, misses.contains("img\\/none.png"));
        // A plain http URL on the same host returns null, so the interceptor leaves it to the
        // WebView's default loading and only handles the https origin.
        assertNull(client.shouldInterceptRequest(activity.webView, request("http://appassets.androidplatform.net/game/index.html")));
    }

    @Test
    public void nwjsBridgeWorksInsideTheGameFolderOnly() throws Exception {
        File dir = game("mv");
        RpgMakerGameActivity activity = launch(dir, true, true, 0);
        // The bridge is fetched under the name the page sees, NWJSApi. Its paths are relative to
        // www/, as the file checked on the next lines shows.
        NwjsBridge nw = (NwjsBridge) shadowOf(activity.webView).getJavascriptInterface("NWJSApi");
        nw.writeFileSync("save/file1.rpgsave", "hello");
        nw.appendFileSync("save/file1.rpgsave", " world");
        assertEquals("hello world", new String(Files.readAllBytes(new File(dir, "www/save/file1.rpgsave").toPath()), StandardCharsets.UTF_8));
        assertEquals("hello world", nw.readFileSync("save/file1.rpgsave", "utf8"));
        nw.renameFileSync("save/file1.rpgsave", "save/file2.rpgsave");
        assertEquals("[\"file2.rpgsave\"]", nw.readdirSync("save"));
        // From www/, two levels up is the temporary root holding secret.txt. The bridge answers
        // the three-backspace string rather than the file's text.
        assertEquals("\b\b\b", nw.readFileSync("../../secret.txt", "utf8"));
        // The matching write must not create the file above the game folder.
        nw.writeFileSync("../../escape.txt", "x");
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
    }

    @Test
    public void modButtonTogglesTheMenuAndOpenUrlOpensWebLinksOnly() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), true, true, 0);
        View badge = activity.modButton.badge;
        // A DOWN followed by an UP at the same point counts as a tap on the badge, not a drag. The
        // first tap injects the mod scripts before toggling.
        touch(badge, MotionEvent.ACTION_DOWN, 10, 10);
        touch(badge, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(activity.modInjected);
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("window.BelnevioMod.toggle()"));
        // evaluateJavascript hands back its result JSON-encoded, so the string open arrives
        // wrapped in quotes. That value marks the menu open and hides the virtual gamepad.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"open\"");
        assertTrue(activity.modMenuOpen);
        assertEquals(View.GONE, activity.gamepadView.getVisibility());

        ModMenuBridge bridge = (ModMenuBridge) shadowOf(activity.webView).getJavascriptInterface("BelnevioModBridge");
        // A file URL starts no activity, so openUrl only passes on web links.
        bridge.openUrl("file:///sdcard/x.html");
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.openUrl("https://example.org/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());
    }

    @Test
    public void pageFinishedInjectsTheFpsLimiter() throws Exception {
        // Gamepad on, mod menu off, FPS limit 30. The limiter is injected only on the
        // page-finished callback, which the test calls by hand.
        RpgMakerGameActivity activity = launch(game("mv"), true, false, 30);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, RpgMakerGameActivity.GAME_URL);
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The limit is embedded as a quoted string passed to Number, and requestAnimationFrame is
        // replaced by a wrapper.
        assertTrue(js.contains("Number('30')") && js.contains("window.requestAnimationFrame = function"));
    }

    @Test
    public void consoleErrorsGoToTheEngineLog() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), true, true, 0);
        shadowOf(activity.webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("boom", "js/main.js", 42, ConsoleMessage.MessageLevel.ERROR));
        // Console errors go to the engine log as an E line tagged RpgMakerMV, with the source and
        // line in a [JS:file:line] prefix.
        assertTrue(log().contains("E/RpgMakerMV: [JS:js/main.js:42] boom"));
    }
}
