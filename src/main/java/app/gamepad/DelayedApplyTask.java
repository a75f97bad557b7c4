/*
 * Defers one GamepadMenuUtils.commitChange call so it can be posted and cancelled as a Runnable;
 * the seek bar listener creates it with mode 0 for its opacity slider and mode 1 for its size
 * slider.
 */
package app.gamepad;

import app.flow.UpdateCallback;
import app.lang.ConfigHolder;
import androidx.appcompat.app.AppCompatActivity;

public final class DelayedApplyTask implements Runnable {
    public final int mode;
    public final AppCompatActivity context;
    public final ConfigHolder state;
    public final UpdateCallback callback;

    public DelayedApplyTask(AppCompatActivity context, ConfigHolder state, UpdateCallback callback, int mode) {
        this.mode = mode;
        this.context = context;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Mode 0 passes true as the final flag, and every other mode passes false.
        switch (this.mode) {
            case 0:
                GamepadMenuUtils.commitChange(this.context, this.state, this.callback, true);
                return;
            default:
                GamepadMenuUtils.commitChange(this.context, this.state, this.callback, false);
                return;
        }
    }
}
