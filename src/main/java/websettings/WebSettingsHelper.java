/*
 * Turns off Safe Browsing in a WebView's settings; setSafeBrowsingEnabled exists only from API 26.
 */
package websettings;

import android.webkit.WebSettings;

public final class WebSettingsHelper {
    private WebSettingsHelper() {
    }

    /** Settings of API 26 and later: the game's own local pages need no Safe Browsing check. */
    public static void applyPlatformSettings(WebSettings settings) {
        settings.setSafeBrowsingEnabled(false);
    }
}
