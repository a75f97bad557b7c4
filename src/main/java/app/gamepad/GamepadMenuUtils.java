/*
 * Builds the rows and labels of the gamepad settings dialog from the layout held in a
 * ConfigHolder, and commits changes to it. rebuildList redraws the key list and wires each remove
 * button to the same state, container and callback, and commitChange saves a non-transient layout
 * through GamepadLayoutPrefs before calling back. normalizeGamePath stands apart and reduces a
 * request path to a game-relative file name.
 */
package app.gamepad;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import app.functions.Invoke2;
import app.helper.GamepadLayoutPrefs;
import app.lang.ConfigHolder;
import text.CharSearch;
import kotlin.text.StringsKt;
import androidx.appcompat.app.AppCompatActivity;

import java.text.Normalizer;

/**
 * Helpers of the gamepad settings dialog that GamepadMenuAction builds (labels, the key list,
 * committing a change), plus the prefetch key of an action-sequence path.
 */
public final class GamepadMenuUtils {
    /**
     * White text, sized by textSizeSp in scale-independent pixels, with top padding scaled by
     * screen density.
     */
    public static final TextView createLabel(AppCompatActivity context, String text, float textSizeSp) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(textSizeSp);
        label.setTextColor(-1);
        // 4 dp of top padding; at density 3.0 that is 12 px.
        label.setPadding(0, (int) (4 * context.getResources().getDisplayMetrics().density), 0, 0);
        return label;
    }

    /**
     * Returns the part after the '/' with query and fragment removed and a leading "game/"
     * stripped. Returns null when nothing follows the '/'.
     */
    public static final String normalizeGamePath(String raw) {
        String front;
        // Surrounding whitespace is trimmed first, so it cannot end up in the result.
        CharSequence cs = CharSearch.trim(raw);
        String after = CharSearch.substringAfter(cs.toString(), '/');
        if (after.length() == 0) {
            return null;
        }
        String path = CharSearch.substringBefore(CharSearch.substringBefore(after, '?'), '#');
        // The prefix test ignores case: Game/www/a.png becomes www/a.png, and a path without the
        // prefix is kept as is.
        if (StringsKt.startsWith(path, "game/", true)) {
            front = path.substring(5);
        } else {
            front = path;
        }
        // NFC makes the composed and decomposed forms of the same name compare equal.
        return Normalizer.normalize(front, Normalizer.Form.NFC);
    }

    /**
     * Each remove button holds its row's index from this pass, so this must run again after any
     * change to the button list.
     */
    public static final void rebuildList(LinearLayout container, ConfigHolder state, AppCompatActivity context, int paddingSize, Invoke2 callback) {
        // Clear the old rows first, or they would repeat.
        container.removeAllViews();
        Iterable buttons = ((GamepadLayout) state.value).buttons;
        int counter = 0;
        // The index is taken before the counter advances, so the first row gets 0.
        for (Object item : buttons) {
            int index = counter;
            counter += 1;
            // The counter turns negative only after wrapping past Integer.MAX_VALUE rows, which is
            // reported through throwIndexOverflow.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            GamepadButtonDef button = (GamepadButtonDef) item;
            LinearLayout row = new LinearLayout(context);
            // A horizontal row with vertically centred children.
            row.setOrientation(0);
            row.setGravity(16);
            // Half the spacing goes above and half below; 10 gives 5 and 5.
            row.setPadding(0, paddingSize / 2, 0, paddingSize / 2);
            TextView labelView = new TextView(context);
            String keyLabel = KeyMap.getKeyLabel(button.key);
            labelView.setText(keyLabel + " (" + button.pos + ")");
            labelView.setTextColor(-1);
            // Width 0 with weight 1 lets the label take all the space left beside the remove
            // button.
            labelView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            Button btnRemove = new Button(context);
            btnRemove.setText("✕");
            btnRemove.setOnClickListener(new RemoveItemClickListener(state, index, container, context, callback, paddingSize));
            row.addView(labelView);
            row.addView(btnRemove);
            container.addView(row);
        }
    }

    /**
     * isTransient reaches the callback unchanged, so a preview and a saved change call it the same
     * way and only the save step differs.
     */
    public static final void commitChange(AppCompatActivity context, ConfigHolder state, Invoke2 callback, boolean isTransient) {
        // Transient updates are only previewed, not saved
        if (!isTransient) {
            GamepadLayout currentLayout = (GamepadLayout) state.value;
            GamepadLayoutPrefs.saveLayout(context, currentLayout);
        }
        // Runs for every change, after the save when one is made.
        callback.invoke(state.value, isTransient);
    }
}
