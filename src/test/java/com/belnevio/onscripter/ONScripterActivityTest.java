/*
 * Launches the ONScripter activity from an intent built by DartSide and checks, in one run, the
 * screen setup, the engine session log, back-key handling and the file calls the engine makes into
 * the game folder. The session file moves from RUNNING to CRASH when a thread throws, and to a
 * line starting with ons once the activity is destroyed, so the steps must keep this order.
 */
package com.belnevio.onscripter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.archive.DartSide;
import app.enginelog.EngineFileLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ONScripterActivityTest {

    @Test
    public void startsTheEngineRecordsItsCrashSendsBackAsEscAndKeepsFilesInTheGameFolder() throws Exception {
        // Points the app's native library folder at the JVM library path, so native libraries are
        // looked up there.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        File game = Files.createTempDirectory("ons").toFile();
        // A font file in the game folder, which the launch copies to default.ttf.
        Files.write(new File(game, "SourceHanSansTC-VF.ttf").toPath(), "font".getBytes(UTF_8));
        Intent intent = new DartSide().launch("ons_launcher", "launchOnsGame", DartSide.args("gamePath", game.getPath()));
        ActivityController<ONScripterActivity> controller = Robolectric.buildActivity(ONScripterActivity.class, intent).setup();
        ONScripterActivity activity = controller.get();

        assertEquals("font", new String(Files.readAllBytes(new File(game, "default.ttf").toPath()), UTF_8));
        assertEquals(6, activity.getRequestedOrientation());
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertFalse(EngineFileLog.tailLog(100).contains("nativeInitJavaCallbacks failed"));
        // The session file records that the ons engine is running.
        assertTrue(new String(Files.readAllBytes(EngineFileLog.sessionFile.toPath()), UTF_8).startsWith("RUNNING|ons|"));
        // The screen's crash guard records an uncaught throw on any thread as this engine's crash.
        Thread engine = new Thread(() -> {
            throw new IllegalStateException("engine died");
        });
        engine.start();
        engine.join();
        // After the uncaught throw, the session line begins with CRASH instead.
        assertTrue(new String(Files.readAllBytes(EngineFileLog.sessionFile.toPath()), UTF_8).startsWith("CRASH|ons|"));

        // A back press is sent as a down and up pair.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        List<String> sdl = ShadowLog.getLogsForTag("SDL").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(sdl.contains("setenv SDL_AUDIODRIVER=opensles"));
        assertTrue(sdl.contains("main " + activity.getIntent().getStringArrayListExtra("gameArgs")));
        // Both halves reach the engine as key code 111, and the activity keeps running.
        assertEquals(List.of("key down 111", "key up 111"), sdl.subList(sdl.size() - 2, sdl.size()));
        assertFalse(activity.isFinishing());

        // Robolectric can't detach a descriptor (ParcelFileDescriptor.detachFd), so what getFD opened
        // shows as the file it created.
        activity.getFD("save/1.dat".getBytes(UTF_8), 1);
        assertTrue(new File(game, "save/1.dat").isFile());
        // A path that climbs out of the game folder is refused with -1 and creates nothing.
        assertEquals(-1, activity.getFD("../outside.dat".getBytes(UTF_8), 1));
        assertFalse(new File(game.getParent(), "outside.dat").exists());
        // Backslashes act as separators, so save\slots makes a nested folder.
        assertEquals(0, activity.mkdir("save\\slots".getBytes(UTF_8)));
        assertTrue(new File(game, "save/slots").isDirectory());
        // An absolute path outside the game folder is refused too.
        assertEquals(-1, activity.mkdir((game.getParent() + "/elsewhere").getBytes(UTF_8)));
        assertFalse(new File(game.getParent(), "elsewhere").exists());

        controller.pause().stop().destroy();
        // A normal shutdown rewrites the session line without a RUNNING or CRASH prefix.
        assertTrue(new String(Files.readAllBytes(EngineFileLog.sessionFile.toPath()), UTF_8).startsWith("ons|"));
    }
}
