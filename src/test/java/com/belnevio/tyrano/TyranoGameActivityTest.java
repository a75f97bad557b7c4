/*
 * Tests for the Tyrano game screen under Robolectric, on game folders created in temporary
 * directories. The screen is launched through the tyrano_launcher channel and serves the game from
 * a local HTTP server on 127.0.0.1. Its root is either the plain folder or a folder extracted from
 * resources/app.asar, which is reused on later launches. The tests also cover exit through the
 * back dialog, what the session file records on normal exit and on failed start, and the engine
 * log overlay.
 */
package com.belnevio.tyrano;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.archive.DartSide;
import app.enginelog.EngineFileLog;
import app.enginelog.EngineLogOverlay;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TyranoGameActivityTest {

    private final DartSide dart = new DartSide();

    private ActivityController<TyranoGameActivity> launch(File game) {
        Intent intent = dart.launch("tyrano_launcher", "launchTyranoGame", DartSide.args("gamePath", game.getPath()));
        return Robolectric.buildActivity(TyranoGameActivity.class, intent).setup();
    }

    /**
     * Fetches a path from the running server and asserts a 200 with exactly this content type
     * before returning the body as UTF-8 text.
     */
    private static String get(TyranoGameActivity activity, String path, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + activity.localServer.serverSocket.getLocalPort() + path).openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(type, c.getContentType());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    @Test
    public void servesTheGameFolderAndExitsThroughTheDialog() throws Exception {
        File game = Files.createTempDirectory("tyrano").toFile();
        Files.write(new File(game, "index.html").toPath(), "<html>tyrano</html>".getBytes(UTF_8));
        ActivityController<TyranoGameActivity> controller = launch(game);
        TyranoGameActivity activity = controller.get();
        int port = activity.localServer.serverSocket.getLocalPort();

        // The page is loaded over plain http from the local server's actual port, not through an
        // intercepted custom host.
        assertEquals("http://127.0.0.1:" + port + "/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("<html>tyrano</html>", get(activity, "/index.html", "text/html"));
        assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/missing.js").openConnection()).getResponseCode());

        // Back does not finish directly. It shows a confirmation dialog, and its positive button
        // performs the exit.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exit the button starts is posted to the main looper. Idling runs it so isFinishing
        // becomes true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy the server must not be alive. A null server also passes.
        assertFalse(activity.localServer == null ? false : activity.localServer.isAlive());
        // After a normal exit the session record begins with tyrano| and has no CRASH| prefix,
        // unlike the failed start in the third test.
        assertTrue(new String(Files.readAllBytes(EngineFileLog.sessionFile.toPath()), UTF_8).startsWith("tyrano|"));
    }

    @Test
    public void extractsAppAsarOnceAndReusesIt() throws Exception {
        File game = Files.createTempDirectory("tyrano").toFile();
        File resources = new File(game, "resources");
        resources.mkdirs();
        byte[] index = "<html>asar</html>".getBytes(UTF_8);
        byte[] script = "var scene = 1;".getBytes(UTF_8);
        byte[] json = ("{\"files\":{\"index.html\":{\"size\":" + index.length + ",\"offset\":\"0\"},\"data\":{\"files\":{"
                + "\"scene.js\":{\"size\":" + script.length + ",\"offset\":\"" + index.length + "\"}}}}}").getBytes(UTF_8);
        // Pads the JSON header to a multiple of four bytes. For example a 150-byte header gives (4
        // - 2) % 4 = 2 bytes of padding, and a 152-byte one gives 0.
        int pad = (4 - json.length % 4) % 4;
        // Little-endian asar layout: four 32-bit fields, then the JSON, the padding, and the file
        // data. File offsets in the JSON count from the start of that data, so index.html is at 0
        // and scene.js follows its 17 bytes.
        ByteBuffer asar = ByteBuffer.allocate(16 + json.length + pad + index.length + script.length).order(ByteOrder.LITTLE_ENDIAN);
        // The four fields are 4, the pickle size 8 + json + pad, the payload size 4 + json + pad,
        // and the JSON length.
        asar.putInt(4).putInt(8 + json.length + pad).putInt(4 + json.length + pad).putInt(json.length)
                .put(json).put(new byte[pad]).put(index).put(script);
        Files.write(new File(resources, "app.asar").toPath(), asar.array());

        TyranoGameActivity activity = launch(game).get();
        // scene.js sits in a nested data directory, so a hit here shows nested files entries were
        // extracted to matching subfolders.
        assertEquals("var scene = 1;", get(activity, "/data/scene.js", "application/javascript"));
        File root = activity.localServer.root;
        // The marker file in the extraction root records that extraction finished.
        assertTrue(new File(root, ".belnevio_asar_ok").isFile());
        activity.finish();

        // Overwriting the extracted index.html and seeing the new text on relaunch shows the
        // archive was not extracted again while the marker stood.
        Files.write(new File(root, "index.html").toPath(), "<html>cached</html>".getBytes(UTF_8));
        assertEquals("<html>cached</html>", get(launch(game).get(), "/", "text/html"));
    }

    @Test
    public void aFolderWithoutPlayRootOrWithABrokenAsarFinishes() throws Exception {
        File game = Files.createTempDirectory("tyrano").toFile();
        // A folder with neither index.html nor app.asar finishes at once with a toast naming both.
        assertTrue(launch(game).get().isFinishing());
        assertEquals("Tyrano 启动失败：找不到 index.html / app.asar", ShadowToast.getTextOfLatestToast());

        // Sixteen zero bytes at the folder top form an archive whose header sizes are all zero, so
        // it cannot be read.
        Files.write(new File(game, "app.asar").toPath(), new byte[16]);
        ActivityController<TyranoGameActivity> controller = launch(game);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // A start that fails this way is recorded with a CRASH| prefix before the engine name.
        assertTrue(new String(Files.readAllBytes(EngineFileLog.sessionFile.toPath()), UTF_8).startsWith("CRASH|tyrano|"));
    }

    @Test
    public void overlayShowsLiveLinesCopiesClearsTogglesAndDrags() throws Exception {
        File game = Files.createTempDirectory("tyrano").toFile();
        Files.write(new File(game, "index.html").toPath(), "<html></html>".getBytes(UTF_8));
        ActivityController<TyranoGameActivity> controller = launch(game);
        TyranoGameActivity activity = controller.get();
        EngineLogOverlay overlay = activity.overlay;
        TextView label = overlay.toggleLabel;

        // The label toggles the body. When open it shows the collapse text, and when closed it
        // shows the engine name.
        label.performClick();
        assertEquals(View.VISIBLE, overlay.bodyLayout.getVisibility());
        assertEquals("收起", label.getText().toString());
        EngineFileLog.info("Test", "hello overlay");
        // New log lines reach the overlay through a listener that posts to the main looper, so the
        // looper must idle before the text updates.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.logText.getText().toString().endsWith("Test: hello overlay"));
        assertEquals("收起", label.getText().toString());
        // Lines that arrive while the body is open still set the unread badge to !.
        assertEquals("!", overlay.unreadBadge.getText().toString());

        // The first child of the body is the button row: copy at index 0, clear at index 1.
        ViewGroup buttons = (ViewGroup) overlay.bodyLayout.getChildAt(0);
        buttons.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("hello overlay"));
        buttons.getChildAt(1).performClick();
        assertEquals("", overlay.logText.getText().toString());

        label.performClick();
        assertEquals(View.GONE, overlay.bodyLayout.getVisibility());
        assertEquals("Tyrano", label.getText().toString());

        int left = label.getLeft();
        long t = SystemClock.uptimeMillis();
        label.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // The finger moves 40 px left and 40 px down. The label then switches to TOP|START gravity
        // and takes its left margin from its old left edge minus 40.
        label.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 260, 340, 0));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) label.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.START, params.gravity);
        assertEquals(left - 40, params.leftMargin);

        controller.pause().stop().destroy();
        // Destroy removes the overlay's refresh listener from the shared log and drops its root
        // frame, so the static listener list does not hold the dead activity.
        assertFalse(EngineFileLog.listeners.contains(overlay.refreshAction));
        assertEquals(null, overlay.rootFrame);
    }
}
