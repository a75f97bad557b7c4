/*
 * Checks the KiriKiri2 direct launch screen under Robolectric. Launched through kr2_launcher, it
 * writes the game path as an escaped XML entry in the recent-path preference and reports that path
 * as its only storage path. It covers the content with a loading overlay, starts the native
 * engine, and removes the overlay once the start result is logged.
 */
package org.zalsavan.kirikiri2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.archive.DartSide;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KR2DirectLaunchActivityTest {

    @Test
    public void writesRecentPathShowsOverlayAndStartsTheEngine() throws Exception {
        // The folder name holds a double quote and an ampersand, so the XML check below exercises
        // attribute escaping.
        File game = Files.createTempDirectory("kr2 \"a&b\"").toFile();
        Intent intent = new DartSide().launch("kr2_launcher", "launchGame", DartSide.args("gamePath", game.getPath()));
        KR2DirectLaunchActivity activity = Robolectric.buildActivity(KR2DirectLaunchActivity.class, intent).setup().get();

        String xml = new String(Files.readAllBytes(new File(activity.getFilesDir(), ".preference/recentpath.xml").toPath()), "UTF-8");
        // The recent path is written as an Item attribute with & and " replaced by entity
        // references. The ampersand is replaced first so that the & inside &quot; is not escaped
        // again.
        assertEquals(true, xml.contains("<Item Path=\"" + game.getPath().replace("&", "&amp;").replace("\"", "&quot;") + "\"/>"));
        assertArrayEquals(new String[]{game.getAbsolutePath()}, activity.getStoragePath());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is the last view added to the content frame.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The engine start finishes off the main looper, so real time is given with sleep between
        // idles. This bounds the wait at 100 rounds, about 2 s real and 50 s of looper time,
        // before the overlay must be gone.
        for (int i = 0; i < 100 && overlay.getParent() != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertNull(overlay.getParent());
        // A true result from nativeStartGame is read from the logcat shadow under the
        // KR2DirectLaunch tag.
        assertNotNull(ShadowLog.getLogsForTag("KR2DirectLaunch").stream()
                .filter(l -> l.msg.equals("nativeStartGame result: true")).findFirst().orElse(null));
    }
}
