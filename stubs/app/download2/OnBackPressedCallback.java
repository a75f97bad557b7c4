// Stand-in for androidx.activity's OnBackPressedCallback, which BackDispatcherCallback extends: a
// back handler that can be enabled and disabled (the class path's androidx.activity 1.0.0 makes
// setEnabled final).
package app.download2;

public abstract class OnBackPressedCallback {
    /**
     * Abstract here; androidx stores the flag itself.
     */
    public abstract void setEnabled(boolean enabled);

    /** What a back gesture does once the platform callback fires. */
    public void handleOnBackPressed() {
    }
}
