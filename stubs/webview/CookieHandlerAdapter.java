// Stand-in for webview_flutter_android's CookieManager API handlers: by selector, 0 instance (the
// cookie manager under the identifier Dart gives), 1 setCookie, 2 removeAllCookies (answers whether
// any were removed), 3 setAcceptThirdPartyCookies, 4 getCookies; after instance, the first argument
// is the cookie manager.
package webview;

import android.webkit.CookieManager;
import android.webkit.WebView;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Collections;
import java.util.List;

public final class CookieHandlerAdapter extends ApiHandler {
    public final CookieHandler api;

    public CookieHandlerAdapter(CookieHandler api, int selector) {
        super(selector);
        this.api = api;
    }

    @Override
    protected Object handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) {
        if (selector == 0) {
            api.codecHolder.instanceManager.addDartCreatedInstance(CookieManager.getInstance(), ((Number) args.get(0)).longValue());
            return null;
        }
        CookieManager cookies = (CookieManager) args.get(0);
        switch (selector) {
            case 1:
                cookies.setCookie((String) args.get(1), (String) args.get(2));
                return null;
            case 2:
                cookies.removeAllCookies(removed -> reply.reply(Collections.singletonList(removed)));
                return LATER;
            case 3:
                cookies.setAcceptThirdPartyCookies((WebView) args.get(1), (Boolean) args.get(2));
                return null;
            default:
                return cookies.getCookie((String) args.get(1));
        }
    }
}
