/*
 * Drags the floating badge with the finger and turns a touch that barely moved into a tap. The
 * gesture state lives in the owning FloatingModButton's public fields, which are set on down and
 * read on each move.
 */
package app.gamepad;

import android.view.MotionEvent;
import android.view.View;

import app.documentfile.DocumentFileUtils;

public final class DragTouchListener implements View.OnTouchListener {
    public final FloatingModButton owner;

    public DragTouchListener(FloatingModButton owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        FloatingModButton owner = this.owner;
        switch (event.getActionMasked()) {
            // Down records the raw pointer position and the view's start position as the reference
            // for later moves, and stops the parent from intercepting the drag.
            case 0:
                owner.downX = event.getRawX();
                owner.downY = event.getRawY();
                owner.startX = v.getX();
                owner.startY = v.getY();
                owner.dragged = false;
                if (owner.getParent() != null) {
                    owner.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case 1:
            case 3:
                if (owner.getParent() != null) {
                    owner.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // A touch that never moved past the threshold counts as a tap; a cancelled one
                // does not
                if (!owner.dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    owner.listener.invoke();
                }
                return true;
            case 2:
                float dx = event.getRawX() - owner.downX;
                float dy = event.getRawY() - owner.downY;
                // Moving more than 6 px on either axis marks a drag. For example, rawX going from
                // 300 to 307 gives dx 7. The flag stays set until the next down.
                if (Math.abs(dx) > 6.0f || Math.abs(dy) > 6.0f) {
                    owner.dragged = true;
                }
                float width = owner.getWidth();
                // The bounds passed are 0 and the owner's size (at least 1) minus the badge size,
                // for example 0 and 936 for an owner 1080 wide and a badge 144 wide.
                float maxX = width < 1.0f ? 1.0f : width;
                float height = owner.getHeight();
                float maxY = !(height < 1.0f) ? height : 1.0f;
                float x = DocumentFileUtils.clampFloat(owner.startX + dx, 0.0f, maxX - v.getWidth());
                v.setX(x);
                float y = DocumentFileUtils.clampFloat(owner.startY + dy, 0.0f, maxY - v.getHeight());
                v.setY(y);
                return true;
        }
        return false;
    }
}
