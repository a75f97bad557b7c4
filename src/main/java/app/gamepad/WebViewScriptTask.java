/*
 * Runs a script in a WebView, so it has to be posted to the UI thread. Mode 0 calls the page's
 * runtime-patch and scale-refresh hooks, then requests a scene update if SceneManager exists and
 * is not stopped. Other modes only refresh the scale. Each hook is checked first, so a page
 * without it is left alone, and the null callback discards the script's result.
 */
package app.gamepad;

import android.webkit.WebView;

public final class WebViewScriptTask implements Runnable {
    public final int mode;
    public final WebView webView;

    public WebViewScriptTask(WebView webView, int i) {
        this.mode = i;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                webView.evaluateJavascript("(function(){\n    if(window.__belnevioApplyRuntimePatches)window.__belnevioApplyRuntimePatches();\n    if(window.__belnevioRefreshScale)window.__belnevioRefreshScale();\n    if(typeof SceneManager!=='undefined'&&!SceneManager._stopped){\n        SceneManager.requestUpdate();\n    }\n})();", null);
                return;
            default:
                webView.evaluateJavascript("if(window.__belnevioRefreshScale)window.__belnevioRefreshScale();", null);
                return;
        }
    }
}
