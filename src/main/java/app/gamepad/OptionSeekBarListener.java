/*
 * Applies one seek bar to the shared gamepad layout: mode 0 changes opacity, and any other mode
 * changes size. Each user move writes a new layout into the shared state holder at once, updates
 * the label, and debounces the commit by posting a DelayedApplyTask on the scroll view, replacing
 * the previous task kept in pendingTaskHolder. Releasing the thumb cancels any pending task,
 * commits immediately and saves the layout to preferences.
 */
package app.gamepad;

import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.flow.UpdateCallback;
import app.helper.GamepadLayoutPrefs;
import app.lang.ConfigHolder;
import androidx.appcompat.app.AppCompatActivity;

public final class OptionSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final ConfigHolder state;
    public final TextView label;
    /**
     * Holds the last posted DelayedApplyTask, or null before the first move. It is not cleared
     * after the task runs, and removing an already-run task from the queue does nothing.
     */
    public final ConfigHolder pendingTaskHolder;
    /**
     * Serves only as the view whose message queue receives and drops the delayed tasks.
     */
    public final ScrollView scrollView;
    public final AppCompatActivity context;
    public final UpdateCallback callback;

    public OptionSeekBarListener(ConfigHolder state, TextView label, ConfigHolder pendingTaskHolder, ScrollView scrollView, AppCompatActivity context, UpdateCallback callback, int mode) {
        this.mode = mode;
        this.state = state;
        this.label = label;
        this.pendingTaskHolder = pendingTaskHolder;
        this.scrollView = scrollView;
        this.context = context;
        this.callback = callback;
    }

    private final void applyOpacity(SeekBar sb) {
    }

    private final void applySize(SeekBar sb) {
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        int selectedId = this.mode;
        switch (selectedId) {
            case 0:
                // Only changes made by the user are applied, so setting progress from code leaves
                // the layout and label untouched.
                if (fromUser) {
                    ConfigHolder state = this.state;
                    GamepadLayout gamepadLayout = (GamepadLayout) state.value;
                    // Progress is offset by 10, so progress 78 gives alpha 0.88 and the label 88%.
                    float alphaVal = (progress + 10) / 100.0f;
                    state.value = GamepadLayout.copy(gamepadLayout, null, alphaVal, 0.0f, false, 27);
                    int percentLabel = progress + 10;
                    TextView textView = this.label;
                    textView.setText("\u900f\u660e\u5ea6: " + percentLabel + "%");
                    ConfigHolder pendingTask = this.pendingTaskHolder;
                    Runnable runnable = (Runnable) pendingTask.value;
                    ScrollView scrollView = this.scrollView;
                    if (runnable != null) {
                        // Cancelling the previous task before posting a new one means a fast drag
                        // commits once, 80 ms after the last move, rather than on every step.
                        scrollView.removeCallbacks(runnable);
                    }
                    AppCompatActivity context = this.context;
                    UpdateCallback callback = this.callback;
                    DelayedApplyTask delayedTask = new DelayedApplyTask(context, state, callback, 0);
                    pendingTask.value = delayedTask;
                    scrollView.postDelayed(delayedTask, 80);
                    return;
                }
                return;
            default:
                if (fromUser) {
                    ConfigHolder state2 = this.state;
                    GamepadLayout gamepadLayout2 = (GamepadLayout) state2.value;
                    // Progress is offset by 60, so progress 40 gives scale 1.0 and the label 100%.
                    float scaleVal = (progress + 60) / 100.0f;
                    state2.value = GamepadLayout.copy(gamepadLayout2, null, 0.0f, scaleVal, false, 23);
                    int percentLabel2 = progress + 60;
                    TextView textView2 = this.label;
                    textView2.setText("大小: " + percentLabel2 + "%");
                    ConfigHolder pendingTask2 = this.pendingTaskHolder;
                    Runnable runnable2 = (Runnable) pendingTask2.value;
                    ScrollView scrollView2 = this.scrollView;
                    if (runnable2 != null) {
                        scrollView2.removeCallbacks(runnable2);
                    }
                    AppCompatActivity context2 = this.context;
                    UpdateCallback callback2 = this.callback;
                    DelayedApplyTask delayedTask2 = new DelayedApplyTask(context2, state2, callback2, 1);
                    pendingTask2.value = delayedTask2;
                    // Size changes wait 120 ms, longer than the 80 ms used for opacity.
                    scrollView2.postDelayed(delayedTask2, 120);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar sb) {
        // Release runs in a fixed order. First the pending task is cancelled so it cannot commit a
        // second time. Then the change is committed at once with the same flag the slider's
        // DelayedApplyTask would pass. Only after that is the current layout written through
        // GamepadLayoutPrefs.
        int selectedId = this.mode;
        switch (selectedId) {
            case 0:
                ConfigHolder pendingTask = this.pendingTaskHolder;
                Runnable runnable = (Runnable) pendingTask.value;
                ScrollView scrollView = this.scrollView;
                if (runnable != null) {
                    scrollView.removeCallbacks(runnable);
                }
                UpdateCallback callback = this.callback;
                AppCompatActivity context = this.context;
                ConfigHolder state = this.state;
                GamepadMenuUtils.commitChange(context, state, callback, true);
                GamepadLayoutPrefs.saveLayout(context, (GamepadLayout) state.value);
                return;
            default:
                ConfigHolder pendingTask2 = this.pendingTaskHolder;
                Runnable runnable2 = (Runnable) pendingTask2.value;
                ScrollView scrollView2 = this.scrollView;
                if (runnable2 != null) {
                    scrollView2.removeCallbacks(runnable2);
                }
                UpdateCallback callback2 = this.callback;
                AppCompatActivity context2 = this.context;
                ConfigHolder state2 = this.state;
                GamepadMenuUtils.commitChange(context2, state2, callback2, false);
                GamepadLayoutPrefs.saveLayout(context2, (GamepadLayout) state2.value);
                return;
        }
    }
}
