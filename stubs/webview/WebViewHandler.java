// Stand-in for webview_flutter_android's WebView API handlers, on a real android.webkit.WebView.
// By selector: 0 pigeon_defaultConstructor, 1 setDownloadListener, 2 settings, 3 setWebChromeClient,
// 4 setBackgroundColor, 5 destroy, 6 loadData, 7 loadDataWithBaseUrl, 8 loadUrl, 9 postUrl,
// 10 getUrl, 11 goForward, 12 canGoBack, 13 canGoForward, 14 goBack, 15 reload, 16 clearCache,
// 17 evaluateJavascript, 18 getTitle, 19 setWebContentsDebuggingEnabled, 20 setWebViewClient,
// 21 addJavaScriptChannel, 22 removeJavaScriptChannel. The first argument is the identifier Dart
// gives the new WebView (0), the flag (19), or the WebView (all others).
package webview;

import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class WebViewHandler extends ApiHandler {
    public final KeyCodes api;

    public WebViewHandler(KeyCodes api, int selector) {
        super(selector);
        this.api = api;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) {
        if (selector == 0) {
            // Creates a plain android.webkit.WebView, whereas the plugin builds its own WebView
            // subclass, which also serves as the platform view.
            api.registrar.instanceManager.addDartCreatedInstance(new WebView(api.registrar.context), ((Number) args.get(0)).longValue());
            return null;
        }
        if (selector == 19) {
            WebView.setWebContentsDebuggingEnabled((Boolean) args.get(0));
            return null;
        }
        WebView webView = (WebView) args.get(0);
        switch (selector) {
            case 1:
                webView.setDownloadListener((DownloadListener) args.get(1));
                return null;
            case 2:
                api.registrar.instanceManager.addDartCreatedInstance(webView.getSettings(), ((Number) args.get(1)).longValue());
                return null;
            case 3:
                webView.setWebChromeClient((WebChromeClient) args.get(1));
                return null;
            case 4:
                webView.setBackgroundColor(((Number) args.get(1)).intValue());
                return null;
            case 5:
                webView.destroy();
                return null;
            case 6:
                webView.loadData((String) args.get(1), (String) args.get(2), (String) args.get(3));
                return null;
            case 7:
                webView.loadDataWithBaseURL((String) args.get(1), (String) args.get(2), (String) args.get(3), (String) args.get(4), (String) args.get(5));
                return null;
            case 8:
                webView.loadUrl((String) args.get(1), args.get(2) == null ? Collections.emptyMap() : (Map<String, String>) args.get(2));
                return null;
            case 9:
                webView.postUrl((String) args.get(1), (byte[]) args.get(2));
                return null;
            case 10:
                return webView.getUrl();
            case 11:
                webView.goForward();
                return null;
            case 12:
                return webView.canGoBack();
            case 13:
                return webView.canGoForward();
            case 14:
                webView.goBack();
                return null;
            case 15:
                webView.reload();
                return null;
            case 16:
                webView.clearCache((Boolean) args.get(1));
                return null;
            case 17:
                webView.evaluateJavascript((String) args.get(1), result -> reply.reply(Collections.singletonList(result)));
                return LATER;
            case 18:
                return webView.getTitle();
            case 20:
                webView.setWebViewClient((WebViewClient) args.get(1));
                return null;
            case 21: {
                JavaScriptChannel channel = (JavaScriptChannel) args.get(1);
                webView.addJavascriptInterface(channel, channel.channelName);
                return null;
            }
            default:
                webView.removeJavascriptInterface((String) args.get(1));
                return null;
        }
    }
}
