// Stand-in for the webview_flutter_android plugin class: sets up its pigeon APIs (WebView,
// SslCertificate, View, CookieManager) on the engine's messenger with one registrar, and the
// constructors of the objects Dart hands them (WebViewClient, JavaScriptChannel).
package webview;

import android.webkit.WebViewClient;

import app.documentfile.DocumentFileUtils;
import app.download2.TaskUtils;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.List;
import registrar.ApiRegistrar;

public final class WebViewFlutterPlugin implements FlutterPlugin {
    private static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.";
    ApiRegistrar registrar;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Only these APIs and two constructors are set up, and no platform view factory is
        // registered. The plugin also registers its WebView view factory and every other pigeon
        // API.
        registrar = new ApiRegistrar(binding.getBinaryMessenger(), binding.getApplicationContext());
        DocumentFileUtils.setUpWebViewApi(binding.getBinaryMessenger(), new KeyCodes(registrar));
        DocumentFileUtils.setUpSslCertificateApi(binding.getBinaryMessenger(), new SslCertificateProxy(registrar));
        TaskUtils.setupViewMessageChannels(binding.getBinaryMessenger(), new ScrollHandler(registrar));
        TaskUtils.setupCookieMessageChannels(binding.getBinaryMessenger(), new CookieHandler(registrar));
        new BasicMessageChannel<>(binding.getBinaryMessenger(), PREFIX + "WebViewClient.pigeon_defaultConstructor", registrar.getCodec())
                .setMessageHandler(new ApiHandler(0) {
                    @Override
                    protected Object handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) {
                        registrar.instanceManager.addDartCreatedInstance(new WebViewClient(), ((Number) args.get(0)).longValue());
                        return null;
                    }
                });
        new BasicMessageChannel<>(binding.getBinaryMessenger(), PREFIX + "JavaScriptChannel.pigeon_defaultConstructor", registrar.getCodec())
                .setMessageHandler(new ApiHandler(0) {
                    @Override
                    protected Object handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) {
                        registrar.instanceManager.addDartCreatedInstance(new JavaScriptChannel((String) args.get(1), registrar),
                                ((Number) args.get(0)).longValue());
                        return null;
                    }
                });
    }
}
