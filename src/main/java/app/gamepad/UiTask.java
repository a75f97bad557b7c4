/*
 * Runnable posted to the UI thread by the bridge: kind 0 sets the activity's requested orientation
 * from a mode string, and any other kind puts the text on the clipboard as a plain-text clip
 * labelled "game".
 */
package app.gamepad;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;

import java.util.Locale;

// Akce na UI vlakne: druh 0 zamyka orientaci, ostatni druhy zapisuji do schranky.
public final class UiTask implements Runnable {
	public final int kind;

	public final NwjsBridge bridge;
	public final String text;

	public UiTask(NwjsBridge bridge, String text, int kind) {
		this.kind = kind;
		this.bridge = bridge;
		this.text = text;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: // orientace (lockOrientation)
				Activity activity = bridge.activity;
				// Locale.ROOT keeps case folding independent of the device locale, so "PORTRAIT"
				// lowers to "portrait" everywhere.
				String mode = text.toLowerCase(Locale.ROOT);
				int orientation;
				switch (mode) {
					case "landscape":
					case "landscape-primary":
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						break;
					case "portrait":
					case "portrait-primary":
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						break;
					default:
						// Unrecognised modes, e.g. "any" or "landscape-secondary", fall back to
						// sensor landscape.
						orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				}
				activity.setRequestedOrientation(orientation);
				break;
			default: // schranka (setClipboard)
				Object service = bridge.activity.getSystemService(Context.CLIPBOARD_SERVICE);
				((ClipboardManager) service).setPrimaryClip(ClipData.newPlainText("game", text));
		}
	}
}
