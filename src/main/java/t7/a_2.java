/*
 * Copies a Flutter MethodCall into a subclass that also keeps its method name and arguments in
 * fields p and q and reads one named argument through D.
 */
package t7;

import io.flutter.plugin.common.MethodCall;

/**
 * MethodCall under its short names: p the method, q the arguments, D one argument.
 */
public class a_2 extends MethodCall {
    public final String p;
    public final Object q;

    public a_2(MethodCall call) {
        super(call.method, call.arguments);
        this.p = call.method;
        this.q = call.arguments;
    }

    public final Object D(String key) {
        return argument(key);
    }
}
