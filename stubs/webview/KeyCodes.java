// Stand-in for webview_flutter_android's WebView API (its registrar and the context its WebViews
// are made with).
package webview;

import registrar.ApiRegistrar;

public final class KeyCodes {
    public final ApiRegistrar registrar;

    public KeyCodes(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
