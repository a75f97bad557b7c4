package app.common;

import io.flutter.plugin.common.MethodChannel;

/**
 * A method call's result, as the scanners hand it their reply.
 */
public interface Logger2 extends MethodChannel.Result {
    default void reply(Object value) {
        success(value);
    }
}
