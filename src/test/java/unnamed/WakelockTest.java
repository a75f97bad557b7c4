/*
 * Drives the wakelock_plus platform channels on MainActivity's Flutter engine as if Dart had sent
 * the messages. The test encodes each request and decodes each reply with ScalarSerializers.
 * Toggling sets or clears FLAG_KEEP_SCREEN_ON, and isEnabled reports the state that toggling set.
 * Once the engine is detached from the activity, the same call answers with an error instead of a
 * result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import io.flutter.embedding.android.FlutterActivity;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.torrevik.belnevio.MainActivity;

/** wakelock_plus's pigeon channels on MainActivity's engine, with its codec on both sides. */
@RunWith(RobolectricTestRunner.class)
public class WakelockTest {
    /**
     * Channel names are this prefix plus the method name.
     */
    private static final String API = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.";
    private final ScalarSerializers codec = new ScalarSerializers(0);

    /**
     * The reply is decoded into the answer slot, which is read right after the call returns. The
     * helper therefore relies on the handler replying before handleMessageFromDart returns;
     * otherwise it answers null.
     */
    private List<?> send(FlutterActivity activity, String method, Object message) {
        AtomicReference<Object> answer = new AtomicReference<>();
        activity.getFlutterEngine().getDartExecutor().handleMessageFromDart(API + method, codec.encodeMessage(message),
                reply -> answer.set(codec.decodeMessage((ByteBuffer) reply.rewind())));
        return (List<?>) answer.get();
    }

    private static boolean keepsScreenOn(FlutterActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void toggleKeepsTheScreenOnAndIsEnabledReportsIt() {
        FlutterActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A method with no result replies with a one-element list holding null.
        assertEquals(Collections.singletonList(null), send(activity, "toggle", Arrays.asList(new ToggleMessage(true))));
        assertTrue(keepsScreenOn(activity));
        assertEquals(Arrays.asList(new IsEnabledMessage(true)), send(activity, "isEnabled", null));
        send(activity, "toggle", Arrays.asList(new ToggleMessage(false)));
        assertEquals(false, keepsScreenOn(activity));
        assertEquals(Arrays.asList(new IsEnabledMessage(false)), send(activity, "isEnabled", null));

        // Detaching leaves the plugin without an activity.
        activity.getFlutterEngine().getActivityControlSurface().detachFromActivity();
        List<?> error = send(activity, "isEnabled", null);
        // The error reply is a three-element list whose first element is NoActivityException.
        assertEquals("NoActivityException", error.get(0));
        assertEquals(3, error.size());
    }
}
