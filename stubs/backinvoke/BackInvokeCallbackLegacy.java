// Stand-in for androidx.activity's platform back callback for other releases: hands the back gesture to its
// owner, as BackInvokeCallback does.
package backinvoke;

import app.download2.OnBackPressedCallback;

public final class BackInvokeCallbackLegacy extends BackInvokeCallback {
    public BackInvokeCallbackLegacy(OnBackPressedCallback owner, int kind) {
        super(owner, kind);
    }
}
