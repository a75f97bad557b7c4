package messaging;

import io.flutter.plugin.common.BasicMessageChannel;

/** Flutter's BasicMessageChannel.MessageHandler, answering through reply.MethodCall. */
public interface BasicMessageHandler extends BasicMessageChannel.MessageHandler<Object> {
    void onMessage(Object message, reply.MethodCall reply);

    @Override
    default void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        onMessage(message, (reply.MethodCall) reply::reply);
    }
}
