/*
 * WebView ValueCallback whose kind picks how the result is used. Kind 0 sets the open state on a
 * game activity, kind 1 passes a Boolean to a one-argument function, and any other kind passes a
 * String. The target must match the kind, or the cast fails.
 */
package app.gamepad;

import android.webkit.ValueCallback;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

public final class CallbackValueReceiver implements ValueCallback {
    public final int kind;
    public final Object target;

    public CallbackValueReceiver(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (this.kind) {
            case 0:
                String state = (String) value;
                RpgMakerGameActivity activity = (RpgMakerGameActivity) this.target;
                // A null state counts as closed. If the "not_ready" check passes, it forces closed
                // even when the "open" check also passed.
                boolean open = state != null && x9.m_2.D(state, "open", false);
                if (state != null && x9.m_2.D(state, "not_ready", false)) {
                    open = false;
                }
                activity.setOpenState(open);
                break;
            case 1:
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) this.target;
                Boolean result = (Boolean) value;
                // Checks that the target accepts exactly one argument before invoking it.
                kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(callback, 1);
                callback.invoke(a9.h_2.box(result));
                break;
            default:
                kotlin.jvm.functions.Function1 stringCallback = (kotlin.jvm.functions.Function1) this.target;
                String text = (String) value;
                kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(stringCallback, 1);
                stringCallback.invoke(a9.h_2.box(text));
                break;
        }
    }
}
