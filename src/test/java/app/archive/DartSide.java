/*
 * Lets tests act as the Dart side of MainActivity's method channels. send encodes a method call
 * with the standard codec and hands it to the engine's Dart executor as if Dart sent it; the reply
 * callback fills a Reply. await runs the main looper until that reply arrives, and call joins the
 * two. launch then reads the activity the call started, while args and file build argument maps
 * and fixture files.
 */
package app.archive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.torrevik.belnevio.MainActivity;

/** Plays the Dart side in tests: method calls on MainActivity's channels, as the console host sends them. */
public final class DartSide {
    public final MainActivity activity;

    public DartSide() {
        // setup() takes the activity through create, start and resume, so its engine and channels
        // exist before any call.
        this(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** On a MainActivity the test started itself. */
    DartSide(MainActivity activity) {
        this.activity = activity;
    }

    /** One reply: the success value, or the error code, message and details. */
    static final class Reply {
        /**
         * done is volatile because the callback may run on another thread. It is written last, so
         * a reader that sees it true also sees value or code.
         */
        volatile boolean done;
        Object value;
        String code;
        String message;

        @SuppressWarnings("unchecked")
        Map<String, Object> map() {
            return (Map<String, Object>) value;
        }
    }

    Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        // The channel name gets a fixed prefix here, so tests pass only the short name.
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart("com.belnevio/" + channel, message, bytes -> {
            // A null reply leaves value and code null but still sets done, so await returns
            // instead of timing out.
            if (bytes != null) {
                // Rewinds so the codec reads the envelope from the start of the buffer.
                bytes.rewind();
                try {
                    // decodeEnvelope throws FlutterException for an error envelope; its code and
                    // message are copied into the reply.
                    reply.value = StandardMethodCodec.INSTANCE.decodeEnvelope(bytes);
                } catch (FlutterException e) {
                    reply.code = e.code;
                    reply.message = e.getMessage();
                }
            }
            reply.done = true;
        });
        return reply;
    }

    /** Runs the main looper until the reply has come (scans reply from the IO dispatcher). */
    static Reply await(Reply reply) {
        // Waits at most 20 seconds of wall time before the assertion fails.
        long end = System.currentTimeMillis() + 20000;
        while (!reply.done && System.currentTimeMillis() < end) {
            // Running idle main-looper tasks lets replies posted there be delivered; yield gives
            // background threads a turn.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no reply", reply.done);
        return reply;
    }

    Reply call(String channel, String method, Object arguments) {
        return await(send(channel, method, arguments));
    }

    /** Calls a launch method and gives the intent of the screen it started. */
    public Intent launch(String channel, String method, Object arguments) {
        call(channel, method, arguments);
        // Consumes the next recorded intent, so a test that launches twice sees each intent in
        // turn.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads keys and values in pairs. An odd count throws ArrayIndexOutOfBoundsException, a
        // non-String key throws ClassCastException, and the map keeps the given order.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Writes a file (and its folders) under dir; returns dir. */
    public static File file(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // Returns the folder rather than the file, so several calls can share one root.
        return dir;
    }
}
