/*
 * Lets code call Flutter's MethodChannel.Result through short default methods that forward to the
 * standard ones. of adapts any Result: an l_2 is returned as it is, and anything else is wrapped
 * in an anonymous l_2 whose three methods delegate to the given Result.
 */
package k8;

import io.flutter.plugin.common.MethodChannel;

/**
 * MethodChannel.Result under its short names: b success, d error, c notImplemented.
 */
public interface l_2 extends MethodChannel.Result {
    default void b(Object result) {
        success(result);
    }

    default void d(String errorCode, String errorMessage, Object errorDetails) {
        error(errorCode, errorMessage, errorDetails);
    }

    default void c() {
        notImplemented();
    }

    static l_2 of(MethodChannel.Result result) {
        if (result instanceof l_2) {
            return (l_2) result;
        }
        return new l_2() {
            @Override
            public void success(Object value) {
                result.success(value);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                result.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                result.notImplemented();
            }
        };
    }
}
