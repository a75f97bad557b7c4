/*
 * Toggles the layout's visible flag from a checkbox, then saves and applies the result through
 * commitChange.
 */
package app.gamepad;

import androidx.appcompat.app.AppCompatActivity;
import android.widget.CompoundButton;

public final class VisibleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final app.flow.UpdateCallback callback;
    public final app.lang.ConfigHolder state;
    public final AppCompatActivity host;

    public VisibleCheckListener(app.lang.ConfigHolder configHolder, AppCompatActivity layoutHost, app.flow.UpdateCallback updateCallback) {
        this.state = configHolder;
        this.host = layoutHost;
        this.callback = updateCallback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the current layout from the shared holder, so changes made earlier in the dialog
        // are kept.
        GamepadLayout gamepadLayout = (GamepadLayout) this.state.value;
        // Mask 15 keeps dpad, buttons, opacity and scale, so only visible follows the checkbox.
        // The null and zero arguments are ignored.
        this.state.value = GamepadLayout.copy(gamepadLayout, null, 0.0f, 0.0f, isChecked, 15);
        // Always a non-transient commit, so every toggle is written to preferences before the
        // callback refreshes the view.
        GamepadMenuUtils.commitChange(host, state, callback, false);
    }
}
