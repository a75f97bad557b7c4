/*
 * Resets the on-screen gamepad to a fixed layout when clicked: it builds six button definitions,
 * stores a new GamepadLayout in the shared holder's value, then brings the opacity and scale seek
 * bars, their two text labels and the visibility checkbox in line with that layout. The holder is
 * then passed to GamepadMenuUtils to rebuild the button list and commit the change through the
 * stored callback.
 */
package app.gamepad;

import kotlin.collections.CollectionsKt;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public final class DefaultLayoutClickListener implements View.OnClickListener {
    public final app.lang.ConfigHolder state;
    public final SeekBar opacitySeek;
    public final SeekBar scaleSeek;
    public final TextView opacityLabel;
    public final TextView scaleLabel;
    public final CheckBox visibleCheck;
    public final LinearLayout container;
    public final AppCompatActivity host;
    public final int spacing;
    public final app.flow.UpdateCallback callback;

    public DefaultLayoutClickListener(app.lang.ConfigHolder configHolder, SeekBar opacitySeek, SeekBar scaleSeek, TextView opacityLabel, TextView scaleLabel, CheckBox visibleCheck,
            LinearLayout layoutContainer, AppCompatActivity hostObj, int spacing, app.flow.UpdateCallback updateCallback) {
        this.state = configHolder;
        this.opacitySeek = opacitySeek;
        this.scaleSeek = scaleSeek;
        this.opacityLabel = opacityLabel;
        this.scaleLabel = scaleLabel;
        this.visibleCheck = visibleCheck;
        this.container = layoutContainer;
        this.host = hostObj;
        this.spacing = spacing;
        this.callback = updateCallback;
    }

    @Override
    public final void onClick(View v) {
        // Four buttons go on the right side and two on the top side; the first two arguments are
        // row and column, in the same order LayoutClickListener passes them.
        GamepadButtonDef[] buttons = new GamepadButtonDef[6];
        GamepadButtonDef buttons0 = new GamepadButtonDef(1, 1, "enter", "right");
        buttons[0] = buttons0;
        GamepadButtonDef buttons1 = new GamepadButtonDef(0, 1, "escape", "right");
        buttons[1] = buttons1;
        GamepadButtonDef buttons2 = new GamepadButtonDef(1, 0, "shift", "right");
        buttons[2] = buttons2;
        GamepadButtonDef buttons3 = new GamepadButtonDef(0, 0, "ctrl", "right");
        buttons[3] = buttons3;
        GamepadButtonDef buttons4 = new GamepadButtonDef(0, 0, "q", "top");
        buttons[4] = buttons4;
        GamepadButtonDef buttons5 = new GamepadButtonDef(0, 1, "w", "top");
        buttons[5] = buttons5;
        List buttonList = CollectionsKt.listOf(buttons);
        // The layout has the direction pad on, opacity 0.4, scale 1.0 and visible true, and it
        // replaces the holder's value before any widget below reads from it.
        GamepadLayout layout = new GamepadLayout(true, buttonList, 0.4f, 1.0f, true);
        this.state.value = layout;
        // Opacity progress is percent minus 10, clamped to 0..80, so the bar spans 10%..90%: 0.4
        // gives 40 - 10 = 30.
        int opacityProgress = androidx.core.math.MathUtils.clamp((int) (0.4f * 100) - 10, 0, 80);
        opacitySeek.setProgress(opacityProgress);
        // Scale progress is percent minus 60, clamped to 0..90, so the bar spans 60%..150%: scale
        // 1.0 gives 100 - 60 = 40.
        int scaleProgress = androidx.core.math.MathUtils.clamp((int) (((GamepadLayout) this.state.value).scale * 100) - 60, 0, 90);
        scaleSeek.setProgress(scaleProgress);
        TextView opacityLabel = this.opacityLabel;
        StringBuilder opacityText = new StringBuilder();
        // The int cast truncates the percent, so this label ends in 40%.
        opacityText.append("\u900f\u660e\u5ea6: ").append((int) (((GamepadLayout) this.state.value).opacity * 100));
        opacityText.append("%");
        opacityLabel.setText(opacityText.toString());
        TextView scaleLabel = this.scaleLabel;
        StringBuilder scaleText = new StringBuilder();
        // Scale 1.0 shows as 100%.
        scaleText.append("\u5927\u5c0f: ").append((int) (((GamepadLayout) this.state.value).scale * 100));
        scaleText.append("%");
        scaleLabel.setText(scaleText.toString());
        boolean visible = ((GamepadLayout) this.state.value).visible;
        visibleCheck.setChecked(visible);
        // Both helpers receive the holder, so they work on the layout stored above, not on the
        // previous one.
        GamepadMenuUtils.rebuildList(container, state, host, spacing, callback);
        GamepadMenuUtils.commitChange(host, state, callback, false);
    }
}
