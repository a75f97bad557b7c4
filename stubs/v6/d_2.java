package v6;

import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.jvm.functions.Function1;

/** Stand-in for message-channel reply lambdas the shrinker merged under one class; kind 28 hands Dart's reply to a pigeon callback. */
public final class d_2 implements BasicMessageChannel.Reply<Object> {
    private final Function1<Object, ?> callback;
    private final int kind;

    public d_2(Function1<Object, ?> callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void reply(Object reply) {
        if (kind != 28) {
            throw new IllegalStateException("v6.d_2 kind " + kind);
        }
        callback.invoke(reply);
    }
}
