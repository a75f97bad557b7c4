// Stand-in for webview_flutter_android's JavaScriptChannel: the object a page's script calls by
// the channel's name; postMessage hands the message to Dart.
package webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import pigeon.MessageCodecHolder;

public final class JavaScriptChannel {
    public final String channelName;
    private final MessageCodecHolder registrar;

    public JavaScriptChannel(String channelName, MessageCodecHolder registrar) {
        this.channelName = channelName;
        this.registrar = registrar;
    }

    @JavascriptInterface
    public void postMessage(String message) {
        new Handler(Looper.getMainLooper()).post(() -> new BasicMessageChannel<>(registrar.messenger,
                "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", registrar.getCodec())
                .send(Arrays.asList(this, message), reply -> { }));
    }
}
