package com.belnevio.rpgmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.gamepad.EngineLog;
import app.gamepad.ModMenuBridge;
import app.gamepad.NwjsBridge;

@RunWith(RobolectricTestRunner.class)
public class RpgMakerGameActivityTest {
    static final String KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<RpgMakerGameActivity> controller;
    byte[] png;

    /** An MV game (index.html under www/) or an MZ game (at the top), with an encrypted picture. */
    File game(String type) throws Exception {
        File dir = tmp.newFolder(type + "game");
        File web = type.equals("mv") ? new File(dir, "www") : dir;
        write(new File(web, "index.html"), "<html><head><title>t</title></head><body><script type=\"text/javascript\" src=\"js/main.js\"></script></body></html>");
        write(new File(web, type.equals("mv") ? "js/rpg_core.js" : "js/rmmz_core.js"), "");
        write(new File(web, "data/System.json"), "{\"encryptionKey\":\"" + KEY + "\"}");
        write(new File(tmp.getRoot(), "secret.txt"), "secret");
        png = new byte[300];
        new Random(7).nextBytes(png);
        System.arraycopy(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, png, 0, 8);
        byte[] enc = new byte[png.length + 16];
        System.arraycopy("RPGMV".getBytes(StandardCharsets.US_ASCII), 0, enc, 0, 5);
        System.arraycopy(png, 0, enc, 16, png.length);
        for (int i = 0; i < 16; i++) {
            enc[16 + i] ^= (byte) Integer.parseInt(KEY.substring(2 * i, 2 * i + 2), 16);
        }
        File pic = new File(web, "img/pictures/a.rpgmvp");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), enc);
        return dir;
    }

    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Started with the extras GameLauncher.launchRpgMvGame puts on its intent. */
    RpgMakerGameActivity launch(File dir, String type, boolean mod, int fps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RpgMakerGameActivity.class)
                .putExtra("gamePath", dir.getAbsolutePath()).putExtra("gameType", type)
                .putExtra("orientation", "sensorLandscape").putExtra("keepScreen", true)
                .putExtra("showVirtualGamepad", true).putExtra("showModMenu", mod).putExtra("fpsLimit", fps);
        controller = Robolectric.buildActivity(RpgMakerGameActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Object[] get(int port, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        int code = c.getResponseCode();
        return new Object[] {code, read(code < 400 ? c.getInputStream() : c.getErrorStream())};
    }

    static String log() throws Exception {
        return new String(Files.readAllBytes(EngineLog.logFile.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void launchLoadsTheGameAddressWithTheBridges() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), "mv", true, 0);
        assertEquals("https://appassets.androidplatform.net/game/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("NWJSApi") instanceof NwjsBridge);
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("BelnevioModBridge") instanceof ModMenuBridge);
        assertTrue(log().contains("GameHttpServer on http://127.0.0.1:"));
    }

    @Test
    public void httpServerServesInjectsDecryptsRefusesAndLogsMisses() throws Exception {
        RpgMakerGameActivity activity = launch(game("mz"), "mz", true, 0);
        int port = activity.httpServer.getListeningPort();
        Object[] index = get(port, "/");
        String html = new String((byte[]) index[1], StandardCharsets.UTF_8);
        assertEquals(200, index[0]);
        assertTrue(html.contains("/__belnevio__/nwjs-bootstrap.js") && html.contains("/__belnevio__/JoiMZ.js"));
        Object[] pic = get(port, "/img/pictures/a.png");
        assertEquals(200, pic[0]);
        assertArrayEquals(png, (byte[]) pic[1]);
        assertEquals(403, get(port, "/../secret.txt")[0]);
        assertEquals(404, get(port, "/img/missing.png")[0]);
        assertTrue(log().contains("404 Not Found: raw='img/missing.png'"));
        String misses = new String((byte[]) get(port, "/__belnevio__/native-asset-log.json")[1], StandardCharsets.UTF_8);
        assertTrue(misses, misses.contains("img\\/missing.png"));
    }

    @Test
    public void webViewClientServesInjectsDecryptsAndPackagedScripts() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), "mv", true, 0);
        String base = "https://appassets.androidplatform.net";
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        String html = new String(read(client.shouldInterceptRequest(activity.webView, request(base + "/game/index.html")).getData()), StandardCharsets.UTF_8);
        assertTrue(html.contains("window.__BELNEVIO_GAME_TYPE__='mv'") && html.contains("/__belnevio__/JoiMV.js"));
        WebResourceResponse pic = client.shouldInterceptRequest(activity.webView, request(base + "/game/img/pictures/a.png"));
        assertEquals("image/png", pic.getMimeType());
        assertArrayEquals(png, read(pic.getData()));
        String core = new String(read(client.shouldInterceptRequest(activity.webView, request(base + "/__belnevio__/mod/belnevio-mod-core.js")).getData()), StandardCharsets.UTF_8);
        assertTrue(core.contains("window.BelnevioMod"));
        assertEquals(404, client.shouldInterceptRequest(activity.webView, request(base + "/game/img/none.png")).getStatusCode());
        String misses = new String(read(client.shouldInterceptRequest(activity.webView, request(base + "/__belnevio__/native-asset-log.json")).getData()), StandardCharsets.UTF_8);
        assertTrue(misses, misses.contains("img\\/none.png"));
        assertNull(client.shouldInterceptRequest(activity.webView, request("http://appassets.androidplatform.net/game/index.html")));
    }

    @Test
    public void nwjsBridgeWorksInsideTheGameFolderOnly() throws Exception {
        File dir = game("mv");
        RpgMakerGameActivity activity = launch(dir, "mv", true, 0);
        NwjsBridge nw = (NwjsBridge) shadowOf(activity.webView).getJavascriptInterface("NWJSApi");
        nw.writeFileSync("save/file1.rpgsave", "hello");
        nw.appendFileSync("save/file1.rpgsave", " world");
        assertEquals("hello world", new String(Files.readAllBytes(new File(dir, "www/save/file1.rpgsave").toPath()), StandardCharsets.UTF_8));
        assertEquals("hello world", nw.readFileSync("save/file1.rpgsave", "utf8"));
        nw.renameFileSync("save/file1.rpgsave", "save/file2.rpgsave");
        assertEquals("[\"file2.rpgsave\"]", nw.readdirSync("save"));
        assertEquals("\b\b\b", nw.readFileSync("../../secret.txt", "utf8"));
        nw.writeFileSync("../../escape.txt", "x");
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
        assertFalse(nw.existsSync("../../secret.txt"));
    }

    @Test
    public void modButtonTogglesTheMenuAndOpenUrlOpensWebLinksOnly() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), "mv", true, 0);
        View badge = activity.modButton.badge;
        long t = SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(activity.modInjected);
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("window.BelnevioMod.toggle()"));
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"open\"");
        assertTrue(activity.modMenuOpen);
        assertEquals(View.GONE, activity.gamepadView.getVisibility());

        ModMenuBridge bridge = (ModMenuBridge) shadowOf(activity.webView).getJavascriptInterface("BelnevioModBridge");
        bridge.openUrl("file:///sdcard/x.html");
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.openUrl("https://example.org/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());
    }

    @Test
    public void pageFinishedInjectsTheFpsLimiter() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), "mv", false, 30);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, RpgMakerGameActivity.GAME_URL);
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(js.contains("Number('30')") && js.contains("window.requestAnimationFrame = function"));
    }

    @Test
    public void consoleErrorsGoToTheEngineLog() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), "mv", true, 0);
        shadowOf(activity.webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("boom", "js/main.js", 42, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(log().contains("E/RpgMakerMV: [JS:js/main.js:42] boom"));
    }
}
