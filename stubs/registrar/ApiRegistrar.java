// Stand-in for webview_flutter_android's ProxyApiRegistrar under the name the WebView and
// SslCertificate setup code uses.
package registrar;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import pigeon.MessageCodecHolder;

public class ApiRegistrar extends MessageCodecHolder {
    public ApiRegistrar(BinaryMessenger messenger, Context context) {
        super(messenger, context);
    }
}
