/*
 * An overlay layout holds one draggable circular MOD badge pinned near the top-end corner.
 * DragTouchListener drives the badge, writes the downX, downY, startX, startY and dragged fields
 * here, and calls listener.invoke() on a tap. dispatchTouchEvent lets touches outside the badge
 * fall through to views underneath, and setSuppressed hides the whole overlay.
 */
package app.gamepad;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

public final class FloatingModButton extends FrameLayout {
    public final WebViewTask listener;
    public final TextView badge;
    public float downX;
    public float downY;
    public float startX;
    public float startY;
    /**
     * Set true by DragTouchListener once the pointer moves past its threshold, and cleared on each
     * down.
     */
    public boolean dragged;

    public FloatingModButton(RpgMakerGameActivity context, WebViewTask listener) {
        super(context);
        this.listener = listener;
        float density = this.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by the screen density. For example, density 3 gives a
        // 144 px badge, a 168 px top margin and a 36 px end margin.
        int dp48 = (int) (48 * density);

        // Children may draw beyond the layout bounds, so the badge's stroke and elevation shadow
        // are not cut off at the edges.
        this.setClipChildren(false);
        this.setClipToPadding(false);

        // Build badge background (circle, semi-transparent blue)
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.argb(200, 45, 100, 200));
        bg.setStroke((int) (1.5f * density), Color.argb(160, 255, 255, 255));

        TextView badge = new TextView(context);
        badge.setText("MOD");
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(11f);
        badge.setTextColor(Color.WHITE);
        badge.setTypeface(badge.getTypeface(), android.graphics.Typeface.BOLD);
        badge.setBackground(bg);
        badge.setElevation(6 * density);
        badge.setAlpha(0.88f);
        this.badge = badge;

        LayoutParams lp = new LayoutParams(dp48, dp48);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.topMargin = (int) (56 * density);
        lp.setMarginEnd((int) (12 * density));
        this.addView(badge, lp);

        badge.setOnTouchListener(new DragTouchListener(this));
    }

    public final void setSuppressed(boolean suppressed) {
        this.setVisibility(suppressed ? GONE : VISIBLE);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        event.getClass();
        // While the overlay or the badge is not visible, every touch returns false and reaches the
        // views below.
        if (this.getVisibility() != VISIBLE || this.badge.getVisibility() != VISIBLE) {
            return false;
        }
        float touchX = event.getX();
        float touchY = event.getY();
        boolean inBounds = touchX >= this.badge.getX()
                && touchX <= this.badge.getX() + this.badge.getWidth()
                && touchY >= this.badge.getY()
                && touchY <= this.badge.getY() + this.badge.getHeight();
        // A touch that starts outside the badge returns false, so views beneath this layout
        // receive it; a drag that started on the badge keeps its moves and its up.
        if (!inBounds && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
