/*
 * Ties an OnBackPressedCallback's enabled state to the platform OnBackInvokedDispatcher. Enabling
 * registers one fixed OnBackInvokedCallback at the given priority and disabling unregisters it,
 * and the registered flag makes repeated calls with the same value do nothing.
 */
package app.download2;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class BackDispatcherCallback extends OnBackPressedCallback {
    public final OnBackInvokedCallback callback;
    public final OnBackInvokedDispatcher dispatcher;
    public boolean registered;
    public final int priority;

    public BackDispatcherCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, int priority) {
        this.dispatcher = onBackInvokedDispatcher;
        this.priority = priority;
        // The callback is built once, with API 33 getting a different class than other releases,
        // so that unregister receives the same object that register did.
        this.callback = Build.VERSION.SDK_INT == 33 ? new backinvoke.BackInvokeCallback(this, 3) : new backinvoke.BackInvokeCallbackLegacy(this, 1);
    }

    @Override // app.download2.OnBackPressedCallback
    public final void setEnabled(boolean enabled) {
        if (enabled && !this.registered) {
            this.dispatcher.registerOnBackInvokedCallback(this.priority, this.callback);
            this.registered = true;
        } else if (!enabled && this.registered) {
            this.dispatcher.unregisterOnBackInvokedCallback(this.callback);
            this.registered = false;
        }
    }
}
