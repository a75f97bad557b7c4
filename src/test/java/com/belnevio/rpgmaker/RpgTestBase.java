/*
 * Builds MV or MZ game folders on disk under a JUnit temporary folder and starts
 * RpgMakerGameActivity on them through DartSide's launcher call. It also holds the request, HTTP,
 * touch and log helpers the screen's tests share. game must run before png is read, since it fills
 * that field. launch keeps at most one activity alive and destroys the previous one first, and
 * tearDown destroys the last.
 */
package com.belnevio.rpgmaker;

import static app.archive.DartSide.args;
import static app.archive.DartSide.file;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;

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
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.archive.DartSide;
import app.gamepad.EngineLog;

/** Game folders made at run time and the RPG Maker screen started on them, for the screen's tests. */
public abstract class RpgTestBase {
    /**
     * Written into data/System.json as encryptionKey. game XORs the picture's first 16 bytes with
     * its sixteen hex pairs, so the key and the encrypted picture always agree.
     */
    static final String KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final DartSide dart = new DartSide();
    /**
     * The only live activity. Each launch brings up its own HTTP server, so a stale one is torn
     * down first.
     */
    ActivityController<RpgMakerGameActivity> controller;
    /**
     * The plain picture the served a.png must equal. It is set anew on every game call.
     */
    byte[] png;

    /** An MV game (index.html under www/) or an MZ game (at the top), with an encrypted picture and a sibling folder. */
    File game(String type) throws Exception {
        File dir = tmp.newFolder(type + "game");
        File web = type.equals("mv") ? new File(dir, "www") : dir;
        file(web, "index.html", "<html><head><title>t</title></head><body><script type=\"text/javascript\" src=\"js/main.js\"></script></body></html>");
        file(web, type.equals("mv") ? "js/rpg_core.js" : "js/rmmz_core.js", "");
        file(web, "data/System.json", "{\"encryptionKey\":\"" + KEY + "\"}");
        // secret.txt lies above the game folder so the bridge tests have a real file to try
        // escaping to.
        file(tmp.getRoot(), "secret.txt", "secret");
        // The sibling is the web root's path plus 2, for example mvgame/www2 or mzgame2. Its name
        // starts with the root's name, so a string prefix check would wrongly accept it.
        file(new File(web.getPath() + "2"), "x.txt", "a sibling folder whose name starts with the root's");
        png = new byte[300];
        // A fixed seed keeps the 300 bytes the same on every run. The next line overwrites the
        // first 8 with the PNG signature so the bytes read as a PNG by type.
        new Random(7).nextBytes(png);
        System.arraycopy(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, png, 0, 8);
        // The encrypted file is a 16-byte header (RPGMV, then zeros) followed by the picture. Only
        // the first 16 picture bytes, at offsets 16 to 31, are XORed with the key; the rest are
        // copied unchanged.
        byte[] enc = new byte[png.length + 16];
        System.arraycopy("RPGMV".getBytes(StandardCharsets.US_ASCII), 0, enc, 0, 5);
        System.arraycopy(png, 0, enc, 16, png.length);
        for (int i = 0; i < 16; i++) {
            enc[16 + i] ^= (byte) Integer.parseInt(KEY.substring(2 * i, 2 * i + 2), 16);
        }
        File pic = new File(web, "img/pictures/a.rpgmvp");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), enc);
        // A copy in the sibling folder lets the tests check that an escaping .png request is not
        // decrypted from outside the root.
        Files.write(new File(web.getPath() + "2", "a.rpgmvp").toPath(), enc);
        return dir;
    }

    /** Started through MainActivity's rpgmv_launcher channel with these settings. */
    RpgMakerGameActivity launch(File dir, boolean gamepad, boolean mod, int fps) {
        // The intent is built as MainActivity's rpgmv_launcher channel would build it, with the
        // settings map nested under settings.
        Intent intent = dart.launch("rpgmv_launcher", "launchRpgMvGame", args("gamePath", dir.getAbsolutePath(),
                "settings", args("showVirtualGamepad", gamepad, "showModMenu", mod, "fpsLimit", fps)));
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup drives create, start and resume, so the server and WebView exist when this
        // returns.
        controller = Robolectric.buildActivity(RpgMakerGameActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Destroying the last activity stops its server before the next test builds a new one.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A minimal GET for the main frame with no headers, which is all the interceptor reads.
     */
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
        // HttpURLConnection throws from getInputStream on error codes, so their bodies are read
        // from getErrorStream instead.
        return new Object[] {code, read(code < 400 ? c.getInputStream() : c.getErrorStream())};
    }

    /** Dispatches one touch event to the view; answers whether it was consumed. */
    static boolean touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static String log() throws Exception {
        // Reads the whole engine log file as UTF-8. Tests search it for lines the activity wrote.
        return new String(Files.readAllBytes(EngineLog.logFile.toPath()), StandardCharsets.UTF_8);
    }
}
