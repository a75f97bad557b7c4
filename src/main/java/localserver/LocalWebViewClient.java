/*
 * Writes every resource load failure the WebView reports to the engine log under the "TyranoGame"
 * tag, with URL, error code and description. All other navigation keeps WebViewClient's default
 * handling.
 */
package localserver;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.enginelog.EngineFileLog;

/** The Tyrano WebView's client: pages load in the WebView, and load errors go to the engine log. */
public final class LocalWebViewClient extends WebViewClient {
    public LocalWebViewClient(int kind) {
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        EngineFileLog.warn("TyranoGame", "load error " + request.getUrl() + ": " + error.getErrorCode() + " " + error.getDescription());
    }
}
