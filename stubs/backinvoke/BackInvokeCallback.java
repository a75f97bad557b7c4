// Stand-in for androidx.activity's platform back callback (API 33): hands the back gesture to its
// owner.
package backinvoke;

import android.window.OnBackInvokedCallback;

import app.download2.OnBackPressedCallback;

public class BackInvokeCallback implements OnBackInvokedCallback {
    private final OnBackPressedCallback owner;

    public BackInvokeCallback(OnBackPressedCallback owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void onBackInvoked() {
        owner.handleOnBackPressed();
    }
}
