// Stand-in for webview_flutter_android's View API: its codec holder (the registrar).
package webview;

import pigeon.MessageCodecHolder;

public final class ScrollHandler {
    public final MessageCodecHolder codecHolder;

    public ScrollHandler(MessageCodecHolder codecHolder) {
        this.codecHolder = codecHolder;
    }
}
