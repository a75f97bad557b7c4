/*
 * A click handler for the remove control on one row of the gamepad button list. It replaces the
 * shared layout with a copy that lacks the button at the row's index, rebuilds the list rows from
 * the new state and commits the change.
 */
package app.gamepad;

import android.view.View;
import android.widget.LinearLayout;

import kotlin.collections.CollectionsKt;
import app.functions.Invoke2;
import app.lang.ConfigHolder;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class RemoveItemClickListener implements View.OnClickListener {
    public final ConfigHolder state;
    /**
     * The position captured when the row was built. An index past the end removes nothing, and the
     * copy keeps every button.
     */
    public final int index;
    public final LinearLayout container;
    public final AppCompatActivity context;
    public final Invoke2 callback;
    public final int spacing;

    public RemoveItemClickListener(ConfigHolder state, int index, LinearLayout container, AppCompatActivity context, Invoke2 callback, int spacing) {
        this.state = state;
        this.index = index;
        this.container = container;
        this.context = context;
        this.callback = callback;
        this.spacing = spacing;
    }

    @Override
    public final void onClick(View v) {
        ConfigHolder state = this.state;
        GamepadLayout gamepadLayout = (GamepadLayout) state.value;
        Iterable buttons = gamepadLayout.buttons;
        int index = 0;
        // Keep every button except the one on this row
        ArrayList remaining = new ArrayList<>();
        for (Object element : buttons) {
            int idx = index;
            index += 1;
            // The counter goes negative only after int overflow, which throws instead of silently
            // wrapping.
            if (idx < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            if (idx != this.index) {
                remaining.add(element);
            }
        }
        // State is replaced before rebuildList and commitChange so that both read the shortened
        // button list.
        state.value = GamepadLayout.copy(gamepadLayout, remaining, 0.0f, 0.0f, false, 29);
        GamepadMenuUtils.rebuildList(this.container, state, this.context, this.spacing, this.callback);
        GamepadMenuUtils.commitChange(this.context, state, this.callback, false);
    }
}
