// Stand-in for androidx.activity's OnBackPressedCallback under the name BackDispatcherCallback
// extends: a back handler that can be enabled and disabled.
package app.download2;

public abstract class ArchiveUtils {
    public abstract void setEnabled(boolean enabled);

    /** What a back gesture does once the platform callback fires. */
    public void handleOnBackPressed() {
    }
}
