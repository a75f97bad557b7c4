package a2;

import android.media.AudioDeviceInfo;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * Flutter's BasicMessageChannel under a shrunk name: I sets the message handler, E sends. Merged
 * with media3's AudioCapabilitiesReceiver, whose handler is r and routed device routedDevice.
 */
public class c1_2 extends BasicMessageChannel<Object> {
    public Object r;
    public AudioDeviceInfo routedDevice;

    /**
     * All four arguments go straight to BasicMessageChannel, so two instances with the same name
     * on one messenger share that channel.
     */
    public c1_2(BinaryMessenger messenger, String name, MessageCodec<Object> codec, BinaryMessenger.TaskQueue taskQueue) {
        super(messenger, name, codec, taskQueue);
    }

    public void I(MessageHandler<Object> handler) {
        setMessageHandler(handler);
    }

    public void E(Object message, Reply<Object> callback) {
        send(message, callback);
    }
}
