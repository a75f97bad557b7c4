// Stand-in for androidx.activity's platform back callback for other releases: hands the back gesture to its
// owner.
package backinvoke;

import android.window.OnBackInvokedCallback;

import app.download2.ArchiveUtils;

public final class BackInvokeCallbackLegacy implements OnBackInvokedCallback {
    private final ArchiveUtils owner;

    public BackInvokeCallbackLegacy(ArchiveUtils owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void onBackInvoked() {
        owner.handleOnBackPressed();
    }
}
