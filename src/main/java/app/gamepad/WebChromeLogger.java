/*
 * Serves two WebView screens, with kind choosing which callback is customised. With kind 0,
 * JavaScript console messages go to logcat and EngineLog under the tag RpgMakerMV when the game
 * activity's console flag is on. With kind 1, pop-up window requests are answered with a fresh
 * WebView. Every other kind and callback combination falls back to the WebChromeClient default.
 * The activity must be a RpgMakerGameActivity for kind 0 and a WebViewActivity for kind 1.
 */
package app.gamepad;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

public final class WebChromeLogger extends WebChromeClient {
    public final int kind;
    public final Activity activity;

    public WebChromeLogger(Activity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.kind) {
            case 0:
                if (!((Boolean) ((RpgMakerGameActivity) this.activity).consoleLogEnabled.getValue()).booleanValue()) {
                    // Returning true marks the message handled, so logging is suppressed instead
                    // of being passed to default handling.
                    return true;
                }
                if (consoleMessage != null) {
                    String line = "[JS:" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + "] " + consoleMessage.message();
                    ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
                    EngineLog engineLog = EngineLog.INSTANCE;
                    // ERROR maps to E and WARNING to W; every other level, such as LOG or DEBUG,
                    // is written as D.
                    if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
                        Log.e("RpgMakerMV", line);
                        engineLog.writeLine("E", "RpgMakerMV", line);
                    } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
                        Log.w("RpgMakerMV", line);
                        engineLog.writeLine("W", "RpgMakerMV", line);
                    } else {
                        Log.d("RpgMakerMV", line);
                        engineLog.writeLine("D", "RpgMakerMV", line);
                    }
                }
                return true;
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        switch (this.kind) {
            case 1:
                GameWebViewClient client = new GameWebViewClient(this, 1);
                // The new window uses the context of the activity's existing WebView and a client
                // built from this logger with mode 1.
                WebView webView = new WebView(((WebViewActivity) this.activity).webview.getContext());
                webView.setWebViewClient(client);
                ((WebView.WebViewTransport) message.obj).setWebView(webView);
                // The opener receives the new WebView only after the transport is set and the
                // message is sent; returning true tells WebView a window was created.
                message.sendToTarget();
                return true;
            default:
                return super.onCreateWindow(view, isDialog, isUserGesture, message);
        }
    }
}
