/*
 * Tests for the Artemis game screen under Robolectric, launched with DartSide's artemis_launcher
 * call. The first test checks the window setup and the logging of the [android] section of
 * system.ini. It then walks the fallback chain: finishing soon after start relaunches the next
 * variant with a higher stage number, until V3 finishes with no successor. The second test shows
 * that recreation, back, and a finish after three seconds start nothing.
 */
package com.priratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import app.archive.DartSide;
import app.enginelog.EngineFileLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArtemisGameActivityTest {

    private static Intent launch(File game) {
        return new DartSide().launch("artemis_launcher", "launchArtemisGame", DartSide.args("gamePath", game.getPath()));
    }

    @Test
    public void appliesExtrasLogsSystemIniAndFallsBackThroughTheVariants() throws Exception {
        File game = Files.createTempDirectory("artemis").toFile();
        Files.write(new File(game, "system.ini").toPath(),
                "WIDTH=1\n[android]\nWIDTH = 1280\n;HEIGHT=2\nBOOT=a=b\n[OTHER]\nHEIGHT=720\n".getBytes("UTF-8"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(ArtemisGameActivity.class, launch(game)).setup();
        Activity activity = controller.get();
        // 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        assertEquals(6, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The activity answers the game folder as its external files directory, which is the path
        // engine code resolves game files against.
        assertEquals(game, activity.getExternalFilesDir(null));
        assertTrue(EngineFileLog.tailLog(50).contains("[ANDROID] WIDTH=1280, BOOT=a=b"));

        // The expected successor for each stage. null means V3 ends the chain with no relaunch.
        Class<?>[] next = {ArtemisGameActivityV2.class, ArtemisGameActivityV3.class, null};
        for (int stage = 0; stage < 3; stage++) {
            // Each finish comes straight after setup, well inside the early-exit window. The
            // relaunch therefore carries stage + 1 and the same gamePath.
            activity.finish();
            controller.pause().stop().destroy();
            Intent retry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next[stage] == null) {
                assertNull(retry);
                break;
            }
            assertEquals(next[stage].getName(), retry.getComponent().getClassName());
            assertEquals(stage + 1, retry.getIntExtra("artemisFallbackStage", -1));
            assertEquals(game.getPath(), retry.getStringExtra("gamePath"));
            // Each variant is built from the retry intent, so the stage it reads comes from the
            // previous activity.
            controller = Robolectric.buildActivity((Class<? extends Activity>) next[stage], retry).setup();
            activity = controller.get();
        }
    }

    @Test
    public void noFallbackAfterBackOrAfterThreeSecondsOrOnRecreation() throws Exception {
        Intent intent = launch(Files.createTempDirectory("artemis").toFile());
        // recreate destroys the first instance as a configuration change. That must not count as
        // an early exit, so nothing is started.
        Robolectric.buildActivity(ArtemisGameActivity.class, intent).setup().recreate();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        for (boolean back : new boolean[]{true, false}) {
            ActivityController<ArtemisGameActivity> controller = Robolectric.buildActivity(ArtemisGameActivity.class, intent).setup();
            if (back) {
                controller.get().onBackPressed();
            } else {
                // 3001 ms is just past the three-second window, so a finish after it is treated as
                // a normal exit.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
                controller.get().finish();
            }
            controller.pause().stop().destroy();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
