// Stand-in for webview_flutter_android's CookieManager API: its codec holder (the registrar).
package webview;

import pigeon.MessageCodecHolder;

public final class CookieHandler {
    public final MessageCodecHolder codecHolder;

    public CookieHandler(MessageCodecHolder codecHolder) {
        this.codecHolder = codecHolder;
    }
}
