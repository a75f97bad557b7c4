/*
 * Registers or clears the two Flutter message channels, toggle and isEnabled, that route Dart
 * calls to a WakelockApi. Both channels share one lazily built codec from SerializerFactory type
 * 0. Each channel gets a PigeonMessageHandler whose id selects the operation.
 */
package unnamed;

import channel.MessageChannel;

import kotlin.Lazy;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import wakelock.WakelockApi;

public final class WakelockPlusApiSetup {
    public static final WakelockPlusApiSetup INSTANCE = new WakelockPlusApiSetup();
    /**
     * The codec is built on the first getValue, so both channels, and any later setUp calls, reuse
     * the same instance.
     */
    public static final Lazy codec = kotlin.LazyKt.lazy(new SerializerFactory(0));

    public static void setUp(WakelockPlusApiSetup wakelockPlusApiSetup, BinaryMessenger binaryMessenger, WakelockApi wakelockApi) {
        wakelockPlusApiSetup.getClass();
        binaryMessenger.getClass();
        // The suffix check tests a literal empty string, so str stays empty and both channel names
        // are used exactly as written.
        String str = "";
        if ("".length() > 0) {
            str = ".".concat("");
        }
        MessageChannel messageChannel = new MessageChannel(binaryMessenger, "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle".concat(str), (MessageCodec) codec.getValue(), null);
        // A null api registers a null handler, which detaches the channel from any earlier
        // implementation.
        if (wakelockApi != null) {
            messageChannel.setMessageHandler(new PigeonMessageHandler(wakelockApi, 0));
        } else {
            messageChannel.setMessageHandler(null);
        }
        MessageChannel messageChannel2 = new MessageChannel(binaryMessenger, "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled".concat(str), (MessageCodec) codec.getValue(), null);
        if (wakelockApi != null) {
            // Id 1 reaches the isEnabled branch, since the handler treats every nonzero id that
            // way.
            messageChannel2.setMessageHandler(new PigeonMessageHandler(wakelockApi, 1));
        } else {
            messageChannel2.setMessageHandler(null);
        }
    }
}
