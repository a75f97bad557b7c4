/*
 * Drives one on-screen gamepad button. A touch down reports the button's key code as pressed to
 * the owner's listener and shows the pressed background; lift or cancel reports it released and
 * restores the normal look. Press state lives in the owner's shared pressedKeys set, so each key
 * is reported once per press.
 */
package app.gamepad;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.Set;

public final class ButtonTouchListener implements View.OnTouchListener {
    public final GamepadView owner;
    public final int keyCode;
    public final GradientDrawable pressedBackground;
    public final GradientDrawable normalBackground;

    public ButtonTouchListener(GamepadView owner, int keyCode, GradientDrawable pressedBackground, GradientDrawable normalBackground) {
        this.owner = owner;
        this.keyCode = keyCode;
        this.pressedBackground = pressedBackground;
        this.normalBackground = normalBackground;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Function2Reference listener = this.owner.listener;
        Set<Integer> pressedKeys = owner.pressedKeys;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The set check stops a repeated DOWN for a key already held from firing a second
                // press event.
                if (!pressedKeys.contains(keyCode)) {
                    pressedKeys.add(keyCode);
                    listener.invoke(keyCode, Boolean.TRUE);
                }
                view.setAlpha(0.95f);
                view.setBackground(this.pressedBackground);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so an interrupted gesture still releases the key and
                // resets the look.
                if (pressedKeys.contains(keyCode)) {
                    pressedKeys.remove(keyCode);
                    listener.invoke(keyCode, Boolean.FALSE);
                }
                view.setAlpha(1.0f);
                view.setBackground(this.normalBackground);
                return true;
            // Other actions, such as MOVE, return false and change no state.
            default:
                return false;
        }
    }
}
