/*
 * Drives the Android webview plugin from the Dart end under Robolectric. sendLater encodes an
 * argument list, hands it to the engine's executor as if Dart had sent it, and decodes the reply.
 * send then unwraps a reply that came back at once. Calls the plugin makes toward Dart are caught
 * in fromNative by the recorder that setUp installs before the activity builds its engine.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.os.Looper;
import android.webkit.WebView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.torrevik.belnevio.MainActivity;
import unnamed.ScalarSerializers;
import unnamed.ScalarSerializers.Instance;

/** webview_flutter_android's pigeon channels on MainActivity's engine, with the Dart side's codec (ScalarSerializers kind 7). */
@RunWith(RobolectricTestRunner.class)
public class WebViewApiTest {
    private static final String API = "dev.flutter.pigeon.webview_flutter_android.";
    private final ScalarSerializers codec = new ScalarSerializers(7);
    /**
     * Alternates a channel name and its decoded message. The recorder never calls back, so these
     * calls get no reply.
     */
    private final List<Object> fromNative = new ArrayList<>();
    private FlutterEngine engine;

    @Before
    public void setUp() {
        DartExecutor.dartSide = new BinaryMessenger() {
            @Override
            public void send(String channel, ByteBuffer message, BinaryReply callback) {
                fromNative.add(channel);
                fromNative.add(codec.decodeMessage(message));
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        };
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    }

    @After
    public void tearDown() {
        // dartSide is static, so clearing it keeps this test's recorder out of the next test.
        DartExecutor.dartSide = null;
    }

    /**
     * The reference stays null until the plugin answers; for evaluateJavascript that waits until
     * the test fires the shadow's callback.
     */
    private AtomicReference<Object> sendLater(String api, Object... args) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // rewind sets the reply buffer's position to zero, so decoding starts at its first byte
        // whatever position the buffer arrives with.
        engine.getDartExecutor().handleMessageFromDart(API + api, codec.encodeMessage(Arrays.asList(args)),
                reply -> answer.set(codec.decodeMessage((ByteBuffer) reply.rewind())));
        return answer;
    }

    private Object send(String api, Object... args) {
        // A one-element reply wraps the result, which is null for a void call. Any other size,
        // such as an error reply, fails with the whole reply in the message, and a call not yet
        // answered fails here too.
        List<?> reply = (List<?>) sendLater(api, args).get();
        assertEquals(reply.toString(), 1, reply.size());
        return reply.get(0);
    }

    private Object instance(long identifier) {
        // Maps an identifier the test chose in a constructor call to the native object the plugin
        // holds for it.
        return ((WebViewFlutterPlugin) engine.getPlugins().get(WebViewFlutterPlugin.class)).registrar.instanceManager.getInstance(identifier);
    }

    @Test
    public void webViewCallsAnswerThroughTheirHandlers() {
        send("WebView.pigeon_defaultConstructor", 1L);
        WebView webView = (WebView) instance(1);
        Instance view = new Instance(1);
        send("WebView.loadUrl", view, "https://example.com/a", Collections.emptyMap());
        assertEquals("https://example.com/a", send("WebView.getUrl", view));
        send("View.scrollTo", view, 3L, 4L);
        // Numbers decode as longs, so the expected list must hold 3L and 4L.
        assertEquals(Arrays.asList(3L, 4L), send("View.getScrollPosition", view));

        AtomicReference<Object> evaluated = sendLater("WebView.evaluateJavascript", view, "1 + 1");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(Collections.singletonList("2"), evaluated.get());

        send("JavaScriptChannel.pigeon_defaultConstructor", 3L, "Bridge");
        send("WebView.addJavaScriptChannel", view, new Instance(3));
        ((JavaScriptChannel) shadowOf(webView).getJavascriptInterface("Bridge")).postMessage("hello");
        // Idles the main looper so any work postMessage queued there runs before fromNative is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(API + "JavaScriptChannel.postMessage", fromNative.get(0));
        assertEquals("[Instance(3), hello]", fromNative.get(1).toString());
    }

    @Test
    public void cookieAndCertificateCallsAnswer() {
        send("CookieManager.instance", 4L);
        send("CookieManager.setCookie", new Instance(4), "https://example.com", "flavour=plain");
        assertEquals("flavour=plain", send("CookieManager.getCookies", new Instance(4), "https://example.com"));

        // 2,000,000,000 ms after the epoch. The certificate is registered under identifier 5
        // directly, since no call in this test makes one, and the getter must return this count as
        // a Long.
        Date notAfter = new Date(2_000_000_000L);
        ((WebViewFlutterPlugin) engine.getPlugins().get(WebViewFlutterPlugin.class)).registrar.instanceManager
                .addDartCreatedInstance(new SslCertificate("CN=site", "CN=issuer", new Date(0), notAfter), 5);
        assertEquals(notAfter.getTime(), send("SslCertificate.getValidNotAfterMsSinceEpoch", new Instance(5)));
    }
}
