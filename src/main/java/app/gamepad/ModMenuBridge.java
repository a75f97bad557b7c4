/*
 * A JavaScript interface for a WebView page forwards mod menu visibility changes to a
 * ResultCallback and opens web links on request. Methods marked @JavascriptInterface run on the
 * WebView's bridge thread rather than the UI thread, so link handling is posted to the UI thread.
 */
package app.gamepad;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import app.common.ResultCallback;
import kotlin.jvm.internal.Intrinsics;
import m1.w_2;
import text.CharSearch;
import com.belnevio.rpgmaker.RpgMakerGameActivity;

import java.util.Locale;

public final class ModMenuBridge {
    public final RpgMakerGameActivity activity;
    public final ResultCallback visibilityListener;

    public ModMenuBridge(RpgMakerGameActivity activity, ResultCallback visibilityListener) {
        this.activity = activity;
        this.visibilityListener = visibilityListener;
    }

    @JavascriptInterface
    public final void onModMenuVisibilityChanged(boolean visible) {
        this.visibilityListener.onResult(visible);
    }

    @JavascriptInterface
    public final void openUrl(String urlStr) {
        // Null or blank input is ignored, and any exception thrown while parsing or posting is
        // swallowed, so the page receives no error.
        if (urlStr == null || CharSearch.isBlank(urlStr)) return;
        try {
            Uri uri = Uri.parse(CharSearch.trim(urlStr).toString());
            String scheme = uri.getScheme();
            String lowerScheme;
            if (scheme != null) {
                // Locale.ROOT keeps the lowercased scheme independent of the device language.
                lowerScheme = scheme.toLowerCase(Locale.ROOT);
            } else {
                lowerScheme = null;
            }
            // Only web links are opened
            if (Intrinsics.areEqual(lowerScheme, "http") || Intrinsics.areEqual(lowerScheme, "https")) {
                this.activity.runOnUiThread(new w_2(this, uri, 2));
            }
        }
        catch (Exception ex) {
        }
    }
}
