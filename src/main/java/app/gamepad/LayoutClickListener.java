/*
 * Handles two kinds of click in the gamepad menu, chosen by which constructor built the listener.
 * Mode 0 reads a key, side, row and column from two spinners and two text fields and puts a new
 * button definition into the current layout. Mode 1 swaps the layout's buttons for a named preset,
 * keeps the current opacity, scale and visibility, and brings the seek bars, labels and checkbox
 * in line. In both modes the new GamepadLayout is written to the shared holder, the list is
 * rebuilt and the change is committed through GamepadMenuUtils.
 */
package app.gamepad;

import kotlin.collections.CollectionsKt;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import config.Defaults;

import java.util.List;

public final class LayoutClickListener implements View.OnClickListener {
    /**
     * This is 0 for the add-button constructor and 1 for the preset constructor; onClick casts the
     * shared fields below back to whatever that constructor stored.
     */
    public final int mode;
    /**
     * Mode 0 stores the key names, key spinner, side list and side spinner in these four fields.
     * Mode 1 stores the preset id, opacity seek bar, scale seek bar and opacity label in them.
     */
    public final Object firstOptions;
    public final View firstControl;
    public final Object secondOptions;
    public final View secondControl;
    /**
     * Mode 0 stores the row and column fields here. Mode 1 stores the scale label and the
     * visibility checkbox, which fits a TextView field because CheckBox extends TextView.
     */
    public final TextView primaryField;
    public final TextView secondaryField;
    public final app.lang.ConfigHolder state;
    public final LinearLayout layout;
    public final AppCompatActivity host;
    public final int spacing;
    public final app.flow.UpdateCallback callback;

    public LayoutClickListener(List keyNames, Spinner keySpinner, List sides, Spinner sideSpinner, EditText rowField, EditText colField, app.lang.ConfigHolder configHolder, LinearLayout layoutContainer,
            AppCompatActivity hostObj, int spacing, app.flow.UpdateCallback updateCallback) {
        this.mode = 0;
        this.firstOptions = keyNames;
        this.firstControl = keySpinner;
        this.secondOptions = sides;
        this.secondControl = sideSpinner;
        this.primaryField = rowField;
        this.secondaryField = colField;
        this.state = configHolder;
        this.layout = layoutContainer;
        this.host = hostObj;
        this.spacing = spacing;
        this.callback = updateCallback;
    }

    public LayoutClickListener(app.lang.ConfigHolder configHolder, String profileId, SeekBar opacitySeek, SeekBar scaleSeek, TextView opacityText, TextView scaleText, CheckBox visibleCheck,
            LinearLayout layoutContainer, AppCompatActivity hostObj, int spacing, app.flow.UpdateCallback updateCallback) {
        this.mode = 1;
        this.state = configHolder;
        this.firstOptions = profileId;
        this.secondOptions = opacitySeek;
        this.firstControl = scaleSeek;
        this.secondControl = opacityText;
        this.primaryField = scaleText;
        this.secondaryField = visibleCheck;
        this.layout = layoutContainer;
        this.host = hostObj;
        this.spacing = spacing;
        this.callback = updateCallback;
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        if (i != 0) {
            String profileId = (String) this.firstOptions;
            SeekBar opacitySeek = (SeekBar) this.secondOptions;
            SeekBar scaleSeek = (SeekBar) this.firstControl;
            TextView opacityText = (TextView) this.secondControl;
            TextView scaleText = this.primaryField;
            CheckBox visibleCheck = (CheckBox) this.secondaryField;
            // A null id fails here with NullPointerException, before the switch runs.
            profileId.getClass();
            // This is the base for the simple, rpg and full presets; standard and any unknown id
            // take a fresh default layout unchanged.
            GamepadLayout base = Defaults.defaultLayout();
            GamepadLayout preset;
            switch (profileId) {
                case "simple":
                    List buttons = CollectionsKt.listOf(new GamepadButtonDef[]{new GamepadButtonDef(1, 1, "enter", "right"), new GamepadButtonDef(0, 1, "escape", "right"), new GamepadButtonDef(1, 0, "shift", "right"), new GamepadButtonDef(0, 0, "escape", "right")});
                    // With mask 29 the list is kept and dpad, opacity, scale and visible come from
                    // base, so the 0.0f and false arguments have no effect.
                    preset = GamepadLayout.copy(base, buttons, 0.0f, 0.0f, false, 29);
                    break;
                case "rpg":
                    List buttons2 = CollectionsKt.listOf(new GamepadButtonDef[]{new GamepadButtonDef(1, 1, "z", "right"), new GamepadButtonDef(0, 1, "x", "right"), new GamepadButtonDef(1, 0, "shift", "right"), new GamepadButtonDef(0, 0, "c", "right"), new GamepadButtonDef(2, 1, "enter", "right"), new GamepadButtonDef(2, 0, "escape", "right"), new GamepadButtonDef(0, 0, "q", "top"), new GamepadButtonDef(0, 1, "w", "top"), new GamepadButtonDef(0, 0, "ctrl", "left-top"), new GamepadButtonDef(0, 1, "tab", "left-top")});
                    preset = GamepadLayout.copy(base, buttons2, 0.0f, 0.0f, false, 29);
                    break;
                case "full":
                    List buttons3 = CollectionsKt.listOf(new GamepadButtonDef[]{new GamepadButtonDef(2, 1, "enter", "right"), new GamepadButtonDef(1, 2, "escape", "right"), new GamepadButtonDef(2, 0, "shift", "right"), new GamepadButtonDef(1, 0, "ctrl", "right"), new GamepadButtonDef(0, 1, "space", "right"), new GamepadButtonDef(0, 0, "tab", "right"), new GamepadButtonDef(0, 0, "q", "top"), new GamepadButtonDef(0, 1, "w", "top"), new GamepadButtonDef(0, 0, "a", "left-top"), new GamepadButtonDef(0, 1, "s", "left-top")});
                    preset = GamepadLayout.copy(base, buttons3, 0.0f, 0.0f, false, 29);
                    break;
                case "standard":
                    preset = Defaults.defaultLayout();
                    break;
                default:
                    preset = Defaults.defaultLayout();
                    break;
            }
            // Mask 3 takes dpad and buttons from the preset, which replaces the null list, and
            // takes opacity, scale and visible from the current state. So a preset changes only
            // which buttons exist, not how they look.
            this.state.value = GamepadLayout.copy(preset, null, ((GamepadLayout) this.state.value).opacity, ((GamepadLayout) this.state.value).scale, ((GamepadLayout) this.state.value).visible, 3);
            // This uses the same mapping as the reset listener, for example opacity 0.5 gives 50 -
            // 10 = 40, and scale 1.2 gives 120 - 60 = 60.
            opacitySeek.setProgress(androidx.core.math.MathUtils.clamp((int) (((GamepadLayout) this.state.value).opacity * 100.0f) - 10, 0, 80));
            scaleSeek.setProgress(androidx.core.math.MathUtils.clamp((int) (((GamepadLayout) this.state.value).scale * 100.0f) - 60, 0, 90));
            opacityText.setText("\u900f\u660e\u5ea6: " + ((int) (((GamepadLayout) this.state.value).opacity * 100.0f)) + "%");
            scaleText.setText("\u5927\u5c0f: " + ((int) (((GamepadLayout) this.state.value).scale * 100.0f)) + "%");
            visibleCheck.setChecked(((GamepadLayout) this.state.value).visible);
            GamepadMenuUtils.rebuildList(layout, state, host, spacing, callback);
            GamepadMenuUtils.commitChange(host, state, callback, false);
            return;
        }
        List keyNames = (List) this.firstOptions;
        Spinner keySpinner = (Spinner) this.firstControl;
        List sides = (List) this.secondOptions;
        Spinner sideSpinner = (Spinner) this.secondControl;
        EditText rowField = (EditText) this.primaryField;
        EditText colField = (EditText) this.secondaryField;
        // keyNames must be in the same order as the spinner's items, because the selected position
        // indexes it directly.
        String key = (String) keyNames.get(keySpinner.getSelectedItemPosition());
        // The side list must likewise follow the side spinner's order. With no selection the
        // position is -1, and get throws IndexOutOfBoundsException.
        String side = (String) sides.get(sideSpinner.getSelectedItemPosition());
        String rowText = rowField.getText().toString();
        // Empty or non-numeric text, or a number outside int range, becomes 0. A leading sign is
        // accepted, so "-1" stays -1.
        Integer rowValue = kotlin.text.StringsKt.toIntOrNull(rowText);
        int row = rowValue != null ? rowValue.intValue() : 0;
        String colText = colField.getText().toString();
        Integer colValue = kotlin.text.StringsKt.toIntOrNull(colText);
        int col = colValue != null ? colValue.intValue() : 0;
        // The current layout is read before state.value is reassigned, so the new definition is
        // combined with the existing list.
        GamepadLayout orig = (GamepadLayout) this.state.value;
        List oldList = orig.buttons;
        List buttons4 = b9.k_2.n0(new GamepadButtonDef(row, col, key, side), oldList);
        // Mask 29 keeps the new list and carries dpad, opacity, scale and visible over from orig.
        this.state.value = GamepadLayout.copy(orig, buttons4, 0.0f, 0.0f, false, 29);
        // No seek bar or label refresh is needed here because opacity, scale and visibility are
        // unchanged.
        GamepadMenuUtils.rebuildList(layout, state, host, spacing, callback);
        GamepadMenuUtils.commitChange(host, state, callback, false);
    }
}
