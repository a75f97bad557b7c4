/*
 * Runs one of the two tool-button actions of a GamepadView, selected by type. Type 0 releases held
 * keys and builds a scrolling settings dialog from code. The dialog has a visibility checkbox,
 * opacity and size seek bars, the list of current buttons, controls to add a button, preset
 * buttons and a reset button. Every control's listener is given the same layoutHolder, which holds
 * a copy of the view's layout, along with one UpdateCallback bound to the view. Any other type
 * flips the view's gamepad visibility.
 */
package app.gamepad;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.torrevik.belnevio.R;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.Unit;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.documentfile.DocumentFileUtils;
import app.flow.UpdateCallback;
import app.functions.ValueSupplier;
import app.lang.ConfigHolder;

public final class GamepadMenuAction implements ValueSupplier {
    public final int type;
    public final GamepadView view;

    public GamepadMenuAction(GamepadView gamepadView, int i) {
        this.type = i;
        this.view = gamepadView;
    }

    @Override
    public final Object get() {
        Unit unit = Unit.INSTANCE;
        switch (this.type) {
            case 0:
                GamepadView gamepadView = this.view;
                // Sends a release for every key still held, so no key stays reported as down while
                // the dialog covers the buttons.
                gamepadView.releaseAllKeys();
                Context context2 = gamepadView.getContext();
                AppCompatActivity layoutHost = context2 instanceof AppCompatActivity ? (AppCompatActivity) context2 : null;
                final AppCompatActivity context = layoutHost;
                // AlertDialog needs an AppCompatActivity context. If the view's context is not
                // one, nothing is shown, though the keys have already been released.
                if (layoutHost != null) {
                    float density = context.getResources().getDisplayMetrics().density;
                    UpdateCallback updateCallback = new UpdateCallback(gamepadView, 1);
                    final GamepadLayout gamepadLayout = gamepadView.config;
                    gamepadLayout.getClass();
                    ConfigHolder layoutHolder = new ConfigHolder();
                    // The dialog works on this copy in layoutHolder, not on gamepadView.config
                    // itself.
                    layoutHolder.value = GamepadLayout.copy(gamepadLayout, null, 0.0f, 0.0f, false, 31);
                    // 12dp converted to pixels; at density 2.0 this is 24 px of padding on every
                    // side.
                    final int padding = (int)(12 * density);
                    ScrollView scrollView = new ScrollView(context);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(1);
                    linearLayout.setPadding(padding, padding, padding, padding);
                    scrollView.addView(linearLayout);
                    // Both holders start empty and are passed only to their seek bar's listener.
                    ConfigHolder opacityHolder = new ConfigHolder();
                    ConfigHolder scaleHolder = new ConfigHolder();
                    linearLayout.addView(GamepadMenuUtils.createLabel(context, "🎮 虚拟按键设置", 18.0f));
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText("显示虚拟按键");
                    checkBox.setChecked((boolean)((GamepadLayout)layoutHolder.value).visible);
                    // -1 is 0xFFFFFFFF, opaque white.
                    checkBox.setTextColor(-1);
                    checkBox.setOnCheckedChangeListener(new VisibleCheckListener(layoutHolder, context, updateCallback));
                    linearLayout.addView(checkBox);
                    final TextView textView = GamepadMenuUtils.createLabel(context, "透明度: " + (int)(((GamepadLayout)layoutHolder.value).opacity * 100) + "%", 14.0f);
                    linearLayout.addView(textView);
                    final SeekBar seekBar = new SeekBar(context);
                    seekBar.setMax(80);
                    // Progress is the opacity percent minus 10, clamped to the bar's 0..80. An
                    // opacity of 0.4 gives 40 - 10 = 30, and the bar's ends correspond to 10% and
                    // 90%.
                    seekBar.setProgress(DocumentFileUtils.clampInt((int)(((GamepadLayout)layoutHolder.value).opacity * 100) - 10, 0, 80));
                    seekBar.setOnSeekBarChangeListener(new OptionSeekBarListener(layoutHolder, textView, opacityHolder, scrollView, context, updateCallback, 0));
                    linearLayout.addView(seekBar);
                    final TextView textView2 = GamepadMenuUtils.createLabel(context, "大小: " + (int)(((GamepadLayout)layoutHolder.value).scale * 100) + "%", 14.0f);
                    linearLayout.addView(textView2);
                    final SeekBar seekBar2 = new SeekBar(context);
                    seekBar2.setMax(90);
                    // Progress is the scale percent minus 60, clamped to 0..90. A scale of 1.0
                    // gives 100 - 60 = 40. The 0..90 range spans exactly the 0.6..1.5 scale that
                    // GamepadView clamps saved layouts to.
                    seekBar2.setProgress(DocumentFileUtils.clampInt((int)(((GamepadLayout)layoutHolder.value).scale * 100) - 60, 0, 90));
                    seekBar2.setOnSeekBarChangeListener(new OptionSeekBarListener(layoutHolder, textView2, scaleHolder, scrollView, context, updateCallback, 1));
                    linearLayout.addView(seekBar2);
                    linearLayout.addView(GamepadMenuUtils.createLabel(context, "当前按键:", 14.0f));
                    LinearLayout linearLayout2 = new LinearLayout(context);
                    linearLayout2.setOrientation(1);
                    linearLayout.addView(linearLayout2);
                    // linearLayout2 is the container for the current-button list. The add, preset
                    // and reset listeners also receive it.
                    GamepadMenuUtils.rebuildList(linearLayout2, layoutHolder, context, padding, updateCallback);
                    linearLayout.addView(GamepadMenuUtils.createLabel(context, "添加按键:", 14.0f));
                    Spinner spinner = new Spinner(context);
                    Set keySet = ((Map) KeyMap.keyCodes).keySet();
                    // keyNames fixes one order of the key map's names. The spinner entries are
                    // built in that same order, so a spinner position matches the same index in
                    // keyNames, which is handed to the add listener.
                    List keyNames = CollectionsKt.toList(keySet);
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(keyNames, 10));
                    Iterator it = keyNames.iterator();
                    while (it.hasNext()) {
                        String keyName = (String)it.next();
                        // Each entry reads as the display label followed by the key name in
                        // parentheses.
                        arrayList.add(KeyMap.getKeyLabel(keyName) + " (" + keyName + ")");
                    }
                    spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, arrayList));
                    linearLayout.addView(spinner);
                    Spinner spinner2 = new Spinner(context);
                    List sideLabels = CollectionsKt.listOf(new String[]{"右侧", "顶部右", "顶部左"});
                    // Parallel to sideLabels: the same index gives the group name that GamepadView
                    // filters buttons by.
                    List sideKeys = CollectionsKt.listOf(new String[]{"right", "top", "left-top"});
                    spinner2.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, sideLabels));
                    linearLayout.addView(spinner2);
                    LinearLayout linearLayout3 = new LinearLayout(context);
                    linearLayout3.setOrientation(0);
                    // 16 is Gravity.CENTER_VERTICAL.
                    linearLayout3.setGravity(16);
                    EditText editText = new EditText(context);
                    editText.setHint("行");
                    // Input type 2 is TYPE_CLASS_NUMBER, so the keyboard offers digits only; the
                    // field starts at "0".
                    editText.setInputType(2);
                    editText.setText("0");
                    // Width 0 with weight 1 makes the row and column fields split the row equally;
                    // -2 is WRAP_CONTENT height.
                    editText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    EditText editText2 = new EditText(context);
                    editText2.setHint("列");
                    editText2.setInputType(2);
                    editText2.setText("0");
                    editText2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    linearLayout3.addView(editText);
                    linearLayout3.addView(editText2);
                    linearLayout.addView(linearLayout3);
                    // The row/column field row and the group keys go to the group spinner's
                    // listener.
                    spinner2.setOnItemSelectedListener(new SideSpinnerListener(linearLayout3, sideKeys));
                    Button button = new Button(context);
                    button.setText("+ 添加按键");
                    button.setOnClickListener(new LayoutClickListener(keyNames, spinner, sideKeys, spinner2, editText, editText2, layoutHolder, linearLayout2, context, padding, updateCallback));
                    linearLayout.addView(button);
                    linearLayout.addView(GamepadMenuUtils.createLabel(context, "预设方案:", 14.0f));
                    LinearLayout linearLayout4 = new LinearLayout(context);
                    linearLayout4.setOrientation(0);
                    // One button per preset. Each listener gets its preset id plus the seek bars,
                    // labels, checkbox and list container.
                    for (Pair preset : CollectionsKt.listOf(new Pair[]{new Pair("简单", "simple"), new Pair("标准", "standard"), new Pair("完整", "full"), new Pair("RPG", "rpg")})) {
                        String label = (String)preset.getFirst();
                        String presetId = (String)preset.getSecond();
                        Button button2 = new Button(context);
                        button2.setText(label);
                        button2.setOnClickListener(new LayoutClickListener(layoutHolder, presetId, seekBar, seekBar2, textView, textView2, checkBox, linearLayout2, context, padding, updateCallback));
                        linearLayout4.addView(button2);
                    }
                    linearLayout.addView(linearLayout4);
                    Button button3 = new Button(context);
                    button3.setText("恢复默认");
                    button3.setOnClickListener(new DefaultLayoutClickListener(layoutHolder, seekBar, seekBar2, textView, textView2, checkBox, linearLayout2, context, padding, updateCallback));
                    linearLayout.addView(button3);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
                    dialogBuilder.setView(scrollView);
                    // A null listener means "done" just dismisses the dialog.
                    dialogBuilder.setPositiveButton("完成", null);
                    dialogBuilder.create().show();
                    return unit;
                }
                return unit;
            default:
                GamepadView gamepadView3 = this.view;
                // Toggles based on the view's live config, not on any dialog copy.
                gamepadView3.setGamepadVisible(!gamepadView3.config.visible);
                return unit;
        }
    }
}
