// Stand-in for webview_flutter_android's JavaScriptChannel: the object a page's script calls by
// the channel's name; postMessage hands the message to Dart (m1.w_2 case 17) on the main thread.
package webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import m1.w_2;
import pigeon.MessageCodecHolder;

public final class JavaScriptChannel {
    public final String channelName;
    public final MessageCodecHolder registrar;

    public JavaScriptChannel(String channelName, MessageCodecHolder registrar) {
        this.channelName = channelName;
        this.registrar = registrar;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        new Handler(Looper.getMainLooper()).post(new w_2(this, message, 17));
    }
}
