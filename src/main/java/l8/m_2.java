/*
 * Flutter calls onMethodCall, which converts both arguments to the short-named types, reusing them
 * when they already have those types, and passes them to j.
 */
package l8;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * MethodCallHandler under its short name: j receives the call.
 */
public interface m_2 extends MethodChannel.MethodCallHandler {
    void j(t7.a_2 call, k8.l_2 result);

    @Override
    default void onMethodCall(MethodCall call, MethodChannel.Result result) {
        j(call instanceof t7.a_2 ? (t7.a_2) call : new t7.a_2(call), k8.l_2.of(result));
    }
}
