/*
 * Adds nothing to BasicMessageChannel: every constructor argument goes straight to the superclass,
 * so messaging, codec and task-queue dispatch behave exactly as there.
 */
package channel;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/** Flutter's BasicMessageChannel under the name the pigeon setup code uses. */
public class MessageChannel extends BasicMessageChannel<Object> {
    public MessageChannel(BinaryMessenger messenger, String name, MessageCodec<Object> codec, BinaryMessenger.TaskQueue taskQueue) {
        super(messenger, name, codec, taskQueue);
    }
}
