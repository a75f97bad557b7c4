/*
 * Applies a GamepadLayout to a GamepadView and redraws its buttons and toggle label.
 */
package app.flow;

import app.functions.Invoke2;
import app.gamepad.GamepadLayout;
import app.gamepad.GamepadView;

/** The settings dialog's change listener: shows a new layout on the gamepad (saving is done before, by GamepadMenuUtils.commitChange). */
public final class UpdateCallback implements Invoke2 {
    public final GamepadView view;

    public UpdateCallback(GamepadView view, int kind) {
        this.view = view;
    }

    @Override
    public Object invoke(Object layout, Object isTransient) {
        // A non-GamepadLayout argument throws ClassCastException; isTransient is ignored, so
        // previews and saved changes refresh the view alike.
        view.config = (GamepadLayout) layout;
        view.rebuildButtons();
        view.updateToggleLabel();
        return kotlin.Unit.INSTANCE;
    }
}
