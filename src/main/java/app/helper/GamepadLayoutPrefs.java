/*
 * Serializes a GamepadLayout to one JSON string and stores it under a fixed preferences key.
 */
package app.helper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.gamepad.GamepadButtonDef;
import app.gamepad.GamepadLayout;

/** Saves the gamepad layout as the JSON GamepadView reads from belnevio_gamepad/layout_json. */
public final class GamepadLayoutPrefs {
    private GamepadLayoutPrefs() {
    }

    public static void saveLayout(Context context, GamepadLayout layout) {
        try {
            JSONArray buttons = new JSONArray();
            for (Object item : layout.buttons) {
                GamepadButtonDef button = (GamepadButtonDef) item;
                // Each button becomes an object with key, pos, row and col, in list order.
                buttons.put(new JSONObject().put("key", button.key).put("pos", button.pos).put("row", button.row).put("col", button.col));
            }
            JSONObject json = new JSONObject().put("dpad", layout.dpad).put("buttons", buttons)
                    .put("opacity", Float.valueOf(layout.opacity)).put("scale", Float.valueOf(layout.scale)).put("visible", layout.visible);
            // Mode 0 is private to the app; apply writes in the background, so the call returns
            // before the value reaches storage.
            context.getSharedPreferences("belnevio_gamepad", 0).edit().putString("layout_json", json.toString()).apply();
        } catch (JSONException e) {
            // org.json's JSONException is checked; here it is wrapped, so callers see an unchecked
            // IllegalStateException instead.
            throw new IllegalStateException(e);
        }
    }
}
