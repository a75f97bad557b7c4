// Stand-in for webview_flutter_android's View API handlers: by selector, 0 scrollTo, 1 scrollBy,
// 2 getScrollPosition, 3 setVerticalScrollBarEnabled, 4 setHorizontalScrollBarEnabled,
// 5 setOverScrollMode, 6 setInsetListenerToSetInsetsToZero; the first argument is the view.
package webview;

import android.view.View;
import android.view.WindowInsets;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.List;

public final class ScrollHandlerAdapter extends ApiHandler {

    public ScrollHandlerAdapter(ScrollHandler api, int selector) {
        super(selector);
    }

    @Override
    protected Object handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) {
        View view = (View) args.get(0);
        switch (selector) {
            case 0:
                view.scrollTo(((Number) args.get(1)).intValue(), ((Number) args.get(2)).intValue());
                return null;
            case 1:
                view.scrollBy(((Number) args.get(1)).intValue(), ((Number) args.get(2)).intValue());
                return null;
            case 2:
                // The position goes back as a two-element list [x, y], while the plugin's API
                // returns a WebViewPoint.
                return Arrays.asList((long) view.getScrollX(), (long) view.getScrollY());
            case 3:
                view.setVerticalScrollBarEnabled((Boolean) args.get(1));
                return null;
            case 4:
                view.setHorizontalScrollBarEnabled((Boolean) args.get(1));
                return null;
            case 5:
                view.setOverScrollMode(((Number) args.get(1)).intValue());
                return null;
            default:
                view.setOnApplyWindowInsetsListener((v, insets) -> WindowInsets.CONSUMED);
                return null;
        }
    }
}
