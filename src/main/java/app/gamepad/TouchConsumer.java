/*
 * Marks every touch on its view as handled, so the view consumes each touch and none is passed on.
 */
package app.gamepad;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
