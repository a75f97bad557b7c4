/*
 * Transparent overlay that draws virtual gamepad buttons over the game and reports presses and
 * releases through listener as (key code, pressed) calls. The constructor loads a layout from
 * saved JSON, or uses a built-in default, into config. It then adds buttonLayer plus a small tool
 * strip holding the settings and show/hide buttons, and calls rebuildButtons. rebuildButtons
 * recreates every key button from config: a direction pad and the "right", "top" and "left-top"
 * groups, each sized by density and scale. pressedKeys records keys currently reported down, so
 * releaseAllKeys can send a release for each before the buttons are hidden or the settings dialog
 * opens. Touches outside visible children are not consumed.
 */
package app.gamepad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.Triple;
import app.documentfile.DocumentFileUtils;
import internal.Errors;
import app.functions.ValueSupplier;
import kotlin.jvm.internal.Intrinsics;
import app.helper.GamepadLayoutPrefs;
import text.CharSearch;

public final class GamepadView extends FrameLayout {

    /**
     * One stateless listener shared by the background view of every button group built in
     * createGroupLayer.
     */
    public static final TouchConsumer NO_OP_TOUCH_LISTENER = new TouchConsumer();
    /**
     * Called with a key code and Boolean.FALSE when releaseAllKeys releases held keys.
     */
    public final Function2Reference listener;
    /**
     * Replaced as a whole rather than mutated; rebuildButtons and the visibility methods read it.
     */
    public GamepadLayout config;
    /**
     * Insertion-ordered, so releases are sent in the order the keys went down.
     */
    public final LinkedHashSet pressedKeys;
    public final FrameLayout buttonLayer;
    public final TextView toggleButton;
    public final GradientDrawable normalDrawable;
    public final GradientDrawable pressedDrawable;
    public final float density;

    public GamepadView(RpgMakerGameActivity rpgMakerGameActivity, Function2Reference listener) {
        super(rpgMakerGameActivity);
        this.listener = listener;
        this.density = getResources().getDisplayMetrics().density;
        // Reads the layout saved under "layout_json" in the "belnevio_gamepad" preferences. Null or
        // blank means nothing is saved.
        String savedJson = rpgMakerGameActivity.getSharedPreferences("belnevio_gamepad", 0).getString("layout_json", null);
        GamepadLayout parsedLayout = null;
        if (savedJson != null && !CharSearch.isBlank(savedJson)) {
            try {
                JSONObject jSONObject = new JSONObject(savedJson);
                ArrayList arrayList = new ArrayList();
                JSONArray buttonsArray = jSONObject.optJSONArray("buttons");
                if (buttonsArray == null) {
                    buttonsArray = new JSONArray();
                }
                int length = buttonsArray.length();
                int i = 0;
                while (i < length) {
                    JSONObject buttonJson = buttonsArray.getJSONObject(i);
                    String key = buttonJson.optString("key", "");
                    key.getClass();
                    // A missing pos puts the button in the "right" group, and missing row/col
                    // place it at cell 0,0.
                    String pos = buttonJson.optString("pos", "right");
                    pos.getClass();
                    GamepadButtonDef gamepadButtonDef = new GamepadButtonDef(buttonJson.optInt("row", 0), buttonJson.optInt("col", 0), key, pos);
                    arrayList.add(gamepadButtonDef);
                    i++;
                }
                // Missing fields fall back to dpad on, opacity 0.4, scale 1.0 and visible. Opacity
                // is used as saved, but scale is clamped to 0.6..1.5, so a saved 2.0 becomes 1.5.
                parsedLayout = new GamepadLayout(jSONObject.optBoolean("dpad", true), arrayList, (float)jSONObject.optDouble("opacity", 0.4d), DocumentFileUtils.clampFloat((float)jSONObject.optDouble("scale", 1.0d), 0.6f, 1.5f), jSONObject.optBoolean("visible", true));
            } catch (Exception unused) {
                // Any malformed JSON discards the whole saved layout, not just the bad button.
                parsedLayout = null;
            }
        }
        // Falls back to the default layout when nothing is saved or the saved JSON cannot be read
        this.config = parsedLayout == null ? new GamepadLayout(true, CollectionsKt.listOf(new GamepadButtonDef[]{new GamepadButtonDef(1, 1, "enter", "right"), new GamepadButtonDef(0, 1, "escape", "right"), new GamepadButtonDef(1, 0, "shift", "right"), new GamepadButtonDef(0, 0, "ctrl", "right"), new GamepadButtonDef(0, 0, "q", "top"), new GamepadButtonDef(0, 1, "w", "top")}), 0.4f, 1.0f, true) : parsedLayout;
        this.pressedKeys = new LinkedHashSet();
        this.buttonLayer = new FrameLayout(rpgMakerGameActivity);
        FrameLayout frameLayout = new FrameLayout(rpgMakerGameActivity);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        // Alpha 102 of 255, about 40% white, for idle keys; the pressed state at 302 is a more
        // opaque blue.
        gradientDrawable.setColor(Color.argb(102, 255, 255, 255));
        this.normalDrawable = gradientDrawable;
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(0);
        gradientDrawable2.setColor(Color.argb(180, 60, 130, 200));
        this.pressedDrawable = gradientDrawable2;
        // Shared background of both tool buttons: 6dp rounded corners and a 1dp faint white
        // outline.
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setShape(0);
        gradientDrawable3.setCornerRadius(6 * this.density);
        gradientDrawable3.setColor(Color.argb(153, 80, 80, 80));
        gradientDrawable3.setStroke((int)(1 * this.density), Color.argb(76, 255, 255, 255));
        // Children may draw outside their bounds instead of being clipped.
        setClipChildren(false);
        setClipToPadding(false);
        addView(this.buttonLayer, new FrameLayout.LayoutParams(-1, -1));
        int toolSize = (int)(36 * this.density);
        int toolGap = (int)(4 * this.density);
        // Strip width is two tool buttons plus one gap: at density 2, 72 * 2 + 8 = 152 px wide by
        // 72 tall.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((toolSize * 2) + toolGap, toolSize);
        // 8388627 is Gravity.START | CENTER_VERTICAL.
        layoutParams.gravity = 8388627;

        TextView settingsButton = createToolButton("⚙", gradientDrawable3, new GamepadMenuAction(this, 0));
        // Created with an empty label; updateToggleLabel at the end of the constructor fills it
        // in.
        TextView toggle = createToolButton("", gradientDrawable3, new GamepadMenuAction(this, 1));
        this.toggleButton = toggle;

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(toolSize, toolSize);
        layoutParams2.gravity = 8388611;
        frameLayout.addView(settingsButton, layoutParams2);
        if (toggle != null) {
            // Shifted right by one button plus a gap, so it sits beside the settings button.
            toggle.setX(toolGap + toolSize);
            frameLayout.addView(toggle, new FrameLayout.LayoutParams(toolSize, toolSize));
        }
        addView(frameLayout, layoutParams);
        updateToggleLabel();
        rebuildButtons();
    }

    /**
     * Places buttons left to right in list order. Keys missing from KeyMap.keyCodes are skipped
     * and take no slot, since x only advances after a button is added.
     */
    public final void addButtonRow(FrameLayout frameLayout, ArrayList buttons, int size, int gap) {
        int x = 0;
        Iterator it = buttons.iterator();
        while (it.hasNext()) {
            GamepadButtonDef gamepadButtonDef = (GamepadButtonDef)it.next();
            Integer num = (Integer)((Map) KeyMap.keyCodes).get(gamepadButtonDef.key);
            if (num != null) {
                View keyButton = createKeyButton(num, size, KeyMap.getKeyLabel(gamepadButtonDef.key), 8);
                keyButton.setX(x);
                frameLayout.addView(keyButton, new FrameLayout.LayoutParams(size, size));
                x += size + gap;
            }
        }
    }

    /**
     * Each button gets its own mutated copies of the shared idle and pressed drawables. Without
     * the copies, setting this button's corner radius would change the shared drawables and every
     * other button using them. The touch listener receives both copies to swap backgrounds.
     */
    public final TextView createKeyButton(int keyCode, int size, String label, int cornerRadius) {
        Drawable drawableNewDrawable;
        Drawable drawableNewDrawable2;
        Drawable.ConstantState constantState = this.normalDrawable.getConstantState();
        Object objMutate = null;
        if (constantState == null || (drawableNewDrawable2 = constantState.newDrawable()) == null) {
            drawableNewDrawable2 = null;
        } else {
            drawableNewDrawable2 = drawableNewDrawable2.mutate();
        }
        drawableNewDrawable2.getClass();
        GradientDrawable gradientDrawable = (GradientDrawable)drawableNewDrawable2;
        gradientDrawable.setCornerRadius(cornerRadius);
        Drawable.ConstantState constantState2 = this.pressedDrawable.getConstantState();
        if (constantState2 != null && (drawableNewDrawable = constantState2.newDrawable()) != null) {
            objMutate = drawableNewDrawable.mutate();
        }
        objMutate.getClass();
        GradientDrawable gradientDrawable2 = (GradientDrawable)objMutate;
        gradientDrawable2.setCornerRadius(cornerRadius);
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setGravity(17);
        textView.setTextColor(-1);
        // Below 44dp the label shrinks. At density 2 with scale 1.0, size 92 ≥ 88 gives 13sp; at
        // scale 0.6, size 55 < 88 gives 11sp.
        textView.setTextSize(size < 44 * this.density ? 11.0f : 13.0f);
        textView.setBackground(gradientDrawable);
        textView.setClickable(true);
        textView.setOnTouchListener(new ButtonTouchListener(this, keyCode, gradientDrawable2, gradientDrawable));
        return textView;
    }

    public final TextView createToolButton(String label, GradientDrawable gradientDrawable, ValueSupplier action) {
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setGravity(17);
        textView.setTextSize(18.0f);
        textView.setTextColor(-1);
        textView.setBackground(gradientDrawable);
        textView.setAlpha(0.7f);
        textView.setClickable(true);
        // A click runs the supplied action; its return value is ignored.
        textView.setOnClickListener(v -> action.get());
        return textView;
    }

    /**
     * Discards and recreates every key button from config, so it must run again after config's
     * buttons, scale or opacity change. At density 2 and scale 1.0: margin 32, size 92, gap 8 px.
     * Buttons whose group name is not one of the three handled names are never drawn.
     */
    public final void rebuildButtons() {
        FrameLayout frameLayout = this.buttonLayer;
        frameLayout.removeAllViews();
        frameLayout.setVisibility(this.config.visible ? 0 : 8);
        GamepadLayout gamepadLayout = this.config;
        float scale = gamepadLayout.scale;
        float opacity = gamepadLayout.opacity;
        int margin = (int)(16 * this.density * scale);
        int size = (int)(46 * this.density * scale);
        // Size never drops below 36 px, however small density times scale is.
        if (size < 36) {
            size = 36;
        }
        int gap = (int)(4 * this.density * scale);
        if (gamepadLayout.dpad) {
            FrameLayout dpadLayer = createGroupLayer(opacity);
            // Three cells and two gaps: 3 * 92 + 8 + 8 = 292 px square.
            int padSize = (size * 3) + gap + gap;
            FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(padSize, padSize);
            // 8388691 is Gravity.START | BOTTOM, the lower start corner.
            layoutParams4.gravity = 8388691;
            layoutParams4.setMarginStart(margin);
            layoutParams4.bottomMargin = margin;

            // Each direction: key name, column, row in the 3x3 pad
            Triple[] directions = {new Triple("up", 1, 0), new Triple("left", 0, 1), new Triple("right", 2, 1), new Triple("down", 1, 2)};

            for (Triple dpadDirection : directions) {
                String key = (String)dpadDirection.getFirst();
                int col = ((Number)dpadDirection.getSecond()).intValue();
                int row = ((Number)dpadDirection.getThird()).intValue();
                Integer num = (Integer)((Map) KeyMap.keyCodes).get(key);
                if (num != null) {
                    View keyButton = createKeyButton(num, size, KeyMap.getKeyLabel(key), 8);
                    int step = size + gap;
                    // With step 100, "left" (col 0, row 1) lands at 0,100 and "down" (col 1, row
                    // 2) at 100,200.
                    keyButton.setX(col * step);
                    keyButton.setY(row * step);
                    dpadLayer.addView(keyButton, new FrameLayout.LayoutParams(size, size));
                }
            }
            frameLayout.addView(dpadLayer, layoutParams4);
        }

        Iterable buttonsList = this.config.buttons;
        ArrayList rightButtons = new ArrayList();
        for (Object obj : buttonsList) {
            if (Intrinsics.areEqual(((GamepadButtonDef)obj).pos, "right")) {
                rightButtons.add(obj);
            }
        }

        if (!rightButtons.isEmpty()) {
            Iterator it2 = rightButtons.iterator();
            if (!it2.hasNext()) {
                Errors.throwNoSuchElement();
                return;
            }
            // The group's grid is sized by the largest col and row present, not by the button
            // count.
            int maxCol = ((GamepadButtonDef)it2.next()).col;
            while (it2.hasNext()) {
                int col = ((GamepadButtonDef)it2.next()).col;
                if (maxCol < col) {
                    maxCol = col;
                }
            }
            Iterator it3 = rightButtons.iterator();
            if (!it3.hasNext()) {
                Errors.throwNoSuchElement();
                return;
            }
            int maxRow = ((GamepadButtonDef)it3.next()).row;
            while (it3.hasNext()) {
                int row = ((GamepadButtonDef)it3.next()).row;
                if (maxRow < row) {
                    maxRow = row;
                }
            }
            int cols = maxCol + 1;
            int rows = maxRow + 1;
            int step = size + gap;
            FrameLayout rightLayer = createGroupLayer(opacity);
            // The default right buttons span cols 0..1 and rows 0..1, giving 2 * 100 - 8 = 192 px
            // square. 8388693 at 470 is END | BOTTOM.
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams((cols * step) - gap, (rows * step) - gap);
            layoutParams3.gravity = 8388693;
            layoutParams3.setMarginEnd(margin);
            layoutParams3.bottomMargin = margin;
            for (Object obj : rightButtons) {
                GamepadButtonDef gamepadButtonDef2 = (GamepadButtonDef)obj;
                Integer num = (Integer)((Map) KeyMap.keyCodes).get(gamepadButtonDef2.key);
                if (num != null) {
                    // A corner radius of half the size makes right-group buttons round; the others
                    // use a radius of 8.
                    View keyButton2 = createKeyButton(num, size, KeyMap.getKeyLabel(gamepadButtonDef2.key), size / 2);
                    keyButton2.setX(gamepadButtonDef2.col * step);
                    keyButton2.setY(gamepadButtonDef2.row * step);
                    rightLayer.addView(keyButton2, new FrameLayout.LayoutParams(size, size));
                }
            }
            frameLayout.addView(rightLayer, layoutParams3);
        }
        Iterable buttonsList3 = this.config.buttons;
        ArrayList topButtons = new ArrayList();
        for (Object obj2 : buttonsList3) {
            if (Intrinsics.areEqual(((GamepadButtonDef)obj2).pos, "top")) {
                topButtons.add(obj2);
            }
        }
        if (!topButtons.isEmpty()) {
            // One row of all buttons: two top buttons give 2 * (92 + 8) - 8 = 192 px. 8388661 at
            // 496 is END | TOP.
            int width = (topButtons.size() * (size + gap)) - gap;
            FrameLayout topLayer = createGroupLayer(opacity);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(width, size);
            layoutParams2.gravity = 8388661;
            layoutParams2.setMarginEnd(margin);
            layoutParams2.topMargin = (int)(8 * this.density * scale);
            addButtonRow(topLayer, topButtons, size, gap);
            frameLayout.addView(topLayer, layoutParams2);
        }
        Iterable buttonsList5 = this.config.buttons;
        ArrayList leftTopButtons = new ArrayList();
        for (Object obj3 : buttonsList5) {
            if (Intrinsics.areEqual(((GamepadButtonDef)obj3).pos, "left-top")) {
                leftTopButtons.add(obj3);
            }
        }
        if (!leftTopButtons.isEmpty()) {
            // Same row sizing as the top group, anchored by 8388659 (START | TOP) in the top-start
            // corner.
            int width = (size + gap) * leftTopButtons.size() - gap;
            FrameLayout leftTopLayer = createGroupLayer(opacity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, size);
            layoutParams.gravity = 8388659;
            layoutParams.setMarginStart(margin);
            layoutParams.topMargin = (int)(8 * this.density * scale);
            addButtonRow(leftTopLayer, leftTopButtons, size, gap);
            frameLayout.addView(leftTopLayer, layoutParams);
        }
    }

    // Only touches that land on a visible child are handled; the rest pass through to the game
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        if (getVisibility() != 0) {
            return false;
        }
        // Checks children from last added, which is topmost, to first, with inclusive bounds. When
        // buttonLayer is GONE, only the tool strip's area can take a touch.
        int childCount = getChildCount();
        while (true) {
            childCount--;
            if (-1 >= childCount) {
                return false;
            }
            View childAt = getChildAt(childCount);
            if (childAt.getVisibility() == 0 && motionEvent.getX() >= childAt.getLeft() && motionEvent.getX() <= childAt.getRight() && motionEvent.getY() >= childAt.getTop() && motionEvent.getY() <= childAt.getBottom()) {
                return super.dispatchTouchEvent(motionEvent);
            }
        }
    }

    /**
     * Sends a release for each held key, then clears the set, so a second call sends nothing.
     */
    public final void releaseAllKeys() {
        LinkedHashSet linkedHashSet = this.pressedKeys;
        Iterator it = linkedHashSet.iterator();
        while (it.hasNext()) {
            Integer keyCode = ((Number) it.next()).intValue();
            this.listener.invoke(keyCode, Boolean.FALSE);
        }
        linkedHashSet.clear();
    }

    /**
     * The opacity is applied to the whole group. The full-size clickable background view is added
     * first, so buttons added later lie above it and touches in the gaps between buttons reach the
     * shared listener.
     */
    public final FrameLayout createGroupLayer(float opacity) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setAlpha(opacity);
        View view = new View(frameLayout.getContext());
        view.setClickable(true);
        view.setOnTouchListener(NO_OP_TOUCH_LISTENER);
        frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        return frameLayout;
    }

    public final void updateToggleLabel() {
        TextView view = this.toggleButton;
        if (view != null) {
            view.setText(this.config.visible ? "⊘" : "⌨");
        }
    }

    public final void setGamepadVisible(boolean visible) {
        // Does nothing when the visibility is unchanged, so nothing is saved.
        if (this.config.visible == visible) {
            return;
        }
        if (!visible) {
            // Keys are released before hiding, since hidden buttons could not deliver their own
            // releases.
            releaseAllKeys();
        }
        // config becomes a copy carrying the new visibility, which is then shown, labelled and
        // saved. Only buttonLayer's visibility changes; the buttons are not rebuilt.
        this.config = GamepadLayout.copy(this.config, null, 0.0f, 0.0f, visible, 15);
        this.buttonLayer.setVisibility(visible ? 0 : 8);
        updateToggleLabel();
        Context context = getContext();
        context.getClass();
        GamepadLayoutPrefs.saveLayout(context, this.config);
    }

    /**
     * Hides or shows the whole overlay, tool strip included. Unlike setGamepadVisible, it neither
     * changes config nor saves anything.
     */
    public final void setSuppressed(boolean suppressed) {
        if (suppressed) {
            releaseAllKeys();
            setVisibility(8);
        } else {
            setVisibility(0);
        }
    }
}
