/*
 * Exercises the on-screen gamepad and the mod badge of the RPG Maker activity through Robolectric
 * views; RpgTestBase supplies the game folders, launches and touches. views, all and text search a
 * view tree depth first, so tests can find controls by their shown label. saved reads the layout
 * JSON that the gamepad stores in shared preferences. Each test relaunches over the same folder to
 * check that its changes were stored.
 */
package com.belnevio.rpgmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.gamepad.NwjsBridge;

@RunWith(RobolectricTestRunner.class)
public class GamepadTest extends RpgTestBase {

    /**
     * Adds root and all its descendants to out in depth-first preorder.
     */
    static List<View> views(View root, List<View> out) {
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), out);
            }
        }
        return out;
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View v : views(root, new ArrayList<>())) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    static TextView text(View root, String text) {
        for (TextView v : all(root, TextView.class)) {
            // Matches the exact shown text, so the first matching view in tree order wins.
            if (text.contentEquals(v.getText())) {
                return v;
            }
        }
        // Fails the test when no view shows the label.
        throw new AssertionError("no view shows " + text);
    }

    JSONObject saved(RpgMakerGameActivity activity) throws Exception {
        // An empty object when nothing has been saved yet.
        return new JSONObject(activity.getSharedPreferences("belnevio_gamepad", 0).getString("layout_json", "{}"));
    }

    @Test
    public void keysReachTheGameAndHidingPersists() throws Exception {
        File dir = game("mv");
        RpgMakerGameActivity activity = launch(dir, true, false, 0);
        TextView enter = text(activity.gamepadView, "A");
        touch(enter, MotionEvent.ACTION_DOWN, 5, 5);
        touch(enter, MotionEvent.ACTION_UP, 5, 5);
        // Pressing the A button sends key code 13 down and up to the game.
        assertTrue(log().contains("virtual key 13 down") && log().contains("virtual key 13 up"));
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The last script run in the WebView dispatches a keyup whose key code is 13.
        assertTrue(js.contains("'keyup'") && js.contains("return 13;"));
        // A touch in the middle of the pad, away from its buttons, isn't consumed, so it can reach
        // the game.
        assertFalse(touch(activity.gamepadView, MotionEvent.ACTION_DOWN, activity.gamepadView.getWidth() / 2f, activity.gamepadView.getHeight() / 2f));

        // The hide button stores visible as false. A relaunch keeps the button layer gone, and the
        // launch with the second argument false hides the whole pad.
        text(activity.gamepadView, "⊘").performClick();
        assertFalse(saved(activity).getBoolean("visible"));
        assertEquals(View.GONE, launch(dir, true, false, 0).gamepadView.buttonLayer.getVisibility());
        assertEquals(View.GONE, launch(dir, false, false, 0).gamepadView.getVisibility());
    }

    @Test
    public void settingsDialogChangesAreSavedShownAndKept() throws Exception {
        File dir = game("mv");
        RpgMakerGameActivity activity = launch(dir, true, false, 0);
        text(activity.gamepadView, "⚙").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View panel = dialog.getWindow().getDecorView();

        SeekBar opacity = all(panel, SeekBar.class).get(0);
        // Calling the shadow's listener directly stands in for a user drag. The value is saved
        // when tracking stops, and progress 50 stores opacity 0.6.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 50, true);
        shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        assertEquals(0.6, saved(activity).getDouble("opacity"), 1e-6);

        text(panel, "✕").performClick();
        // The remove button takes one of the six default buttons away, leaving five saved.
        assertEquals(5, saved(activity).getJSONArray("buttons").length());
        List<Spinner> spinners = all(panel, Spinner.class);
        List<?> keyNames = new ArrayList<>(((java.util.Map<?, ?>) app.gamepad.KeyMap.keyCodes).keySet());
        // Spinner positions follow the KeyMap.keyCodes key order, so the index of space there
        // selects it.
        spinners.get(0).setSelection(keyNames.indexOf("space"));
        text(panel, "+ 添加按键").performClick();
        assertEquals("space", saved(activity).getJSONArray("buttons").getJSONObject(5).getString("key"));
        // The new space button shows ␣ on the pad, and text fails if it doesn't.
        text(activity.gamepadView, "␣");

        // The RPG preset swaps in ten buttons, and a relaunch keeps them along with the 0.6
        // opacity.
        text(panel, "RPG").performClick();
        assertEquals(10, activity.gamepadView.config.buttons.size());
        RpgMakerGameActivity again = launch(dir, true, false, 0);
        assertEquals(10, again.gamepadView.config.buttons.size());
        assertEquals(0.6f, again.gamepadView.config.opacity, 1e-6);

        text(again.gamepadView, "⚙").performClick();
        // Restoring defaults brings back six buttons and opacity 0.4.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恢复默认").performClick();
        assertEquals(6, saved(again).getJSONArray("buttons").length());
        assertEquals(0.4, saved(again).getDouble("opacity"), 1e-6);
    }

    @Test
    public void modBadgeDragsWithoutToggling() throws Exception {
        RpgMakerGameActivity activity = launch(game("mv"), true, true, 0);
        View badge = activity.modButton.badge;
        float x = badge.getX();
        float y = badge.getY();
        touch(badge, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from (10, 10) to (-90, 60) is a shift of -100 in x and +50 in y, which the badge
        // follows.
        touch(badge, MotionEvent.ACTION_MOVE, -90, 60);
        touch(badge, MotionEvent.ACTION_UP, -90, 60);
        assertEquals(x - 100, badge.getX(), 0.5);
        assertEquals(y + 50, badge.getY(), 0.5);
        // A drag isn't treated as a tap, so no mod is injected.
        assertFalse(activity.modInjected);
    }

    @Test
    public void prefetchedFramesAreServedFromTheCache() throws Exception {
        File dir = game("mz");
        for (int i = 1; i <= 3; i++) {
            // Three 3000 by 400 pictures, large enough to be scaled when served.
            ImageIO.write(new BufferedImage(3000, 400, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "img/pictures/Special__actionSeq_" + i + ".png"));
        }
        RpgMakerGameActivity activity = launch(dir, true, false, 0);
        NwjsBridge nw = (NwjsBridge) shadowOf(activity.webView).getJavascriptInterface("NWJSApi");
        // Four paths are offered, but other.png doesn't exist, so only three prefetches are
        // counted.
        nw.prefetchAssets("[\"/game/img/pictures/Special__actionSeq_1.png\",\"/game/img/pictures/Special__actionSeq_2.png\",\"/game/img/pictures/Special__actionSeq_3.png\",\"/game/img/pictures/other.png\"]");
        // Waits up to 200 × 50 ms, ten seconds, for all three to be ready.
        for (int i = 0; i < 200 && new JSONObject(nw.getAssetPrefetchStats()).getInt("ready") < 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, new JSONObject(nw.getAssetPrefetchStats()).getInt("offers"));
        assertEquals(3, new JSONObject(nw.getAssetPrefetchStats()).getInt("ready"));
        // The WebView's request for a prefetched frame is answered by the client's interceptor.
        byte[] served = read(shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView,
                request("https://appassets.androidplatform.net/game/img/pictures/Special__actionSeq_2.png")).getData());
        BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(served));
        // The served image is scaled so its longer side is 2048 pixels instead of 3000.
        assertEquals(2048, Math.max(thumb.getWidth(), thumb.getHeight()));
        // That request counts as one cache hit.
        assertEquals(1, new JSONObject(nw.getAssetPrefetchStats()).getInt("hits"));
    }
}
