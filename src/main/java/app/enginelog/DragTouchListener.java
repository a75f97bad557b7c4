/*
 * Lets the user drag a TextView around its FrameLayout parent by rewriting the view's margins. A
 * press records the raw start point and the starting margins, and a move past an 8 px threshold
 * starts a drag. Release or cancel ends the drag. Touches are consumed only while dragging, so
 * taps still reach the view's click listeners.
 */
package app.enginelog;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class DragTouchListener implements View.OnTouchListener {
   /**
    * Raw screen coordinates are used so the deltas stay correct while the view moves under the
    * finger.
    */
   public float downRawX;
   public float downRawY;
   public float startMarginLeft;
   public float startMarginTop;
   public boolean dragging;
   public final TextView target;

   public DragTouchListener(TextView textView) {
      this.target = textView;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      ViewGroup.LayoutParams layoutParams = this.target.getLayoutParams();
      FrameLayout.LayoutParams params = layoutParams instanceof FrameLayout.LayoutParams ?
              (FrameLayout.LayoutParams) layoutParams : null;
      if (params == null) {
         return false;
      } else {
         switch(event.getActionMasked()) {
         case 0:
            this.downRawX = event.getRawX();
            this.downRawY = event.getRawY();
            this.startMarginLeft = (float)params.leftMargin;
            this.startMarginTop = (float)params.topMargin;
            // 首次拖动前改为左上角定位，按当前位置换算边距
            if (params.gravity != 8388659) {
               params.gravity = 8388659;
               // The current left and top become the margins, so switching to top-left gravity
               // does not make the view jump.
               params.leftMargin = this.target.getLeft();
               params.topMargin = this.target.getTop();
               params.rightMargin = 0;
               params.bottomMargin = 0;
               this.startMarginLeft = (float)params.leftMargin;
               this.startMarginTop = (float)params.topMargin;
               this.target.setLayoutParams(params);
            }

            // Returning false on ACTION_DOWN leaves the press to the view's own click and
            // long-click handling.
            this.dragging = false;
            return false;
         case 1:
         case 3:
            // After a drag, returning true swallows the release so it is not also treated as a
            // click.
            if (this.dragging) {
               this.dragging = false;
               return true;
            }

            return false;
         case 2:
            {
               float dx = event.getRawX() - this.downRawX;
               float dy = event.getRawY() - this.downRawY;
               // Example: a move of (5, 6) px stays a tap, while (9, 0) starts a drag that then
               // lasts until release.
               if (!this.dragging && (Math.abs(dx) > 8.0F || Math.abs(dy) > 8.0F)) {
                  this.dragging = true;
               }

               if (!this.dragging) {
                  return false;
               } else {
                  ViewParent viewParent = this.target.getParent();
                  View parent = viewParent instanceof View ? (View)viewParent : null;
                  if (parent == null) {
                     return true;
                  } else {
                     int targetLeft = (int)(this.startMarginLeft + dx);
                     int minLeft = 0;
                     // Clamping keeps the view inside the parent: with parent width 1080 and view
                     // width 200, left is limited to 0..880, so 800 plus dx 150 lands at 880.
                     int newLeft = androidx.core.math.MathUtils.clamp(targetLeft, minLeft, parent.getWidth() - this.target.getWidth());
                     int newTop = androidx.core.math.MathUtils.clamp((int)(this.startMarginTop + dy), 0, parent.getHeight() - this.target.getHeight());
                     params.leftMargin = newLeft;
                     params.topMargin = newTop;
                     this.target.setLayoutParams(params);
                     return true;
                  }
               }
            }
         default:
            return false;
         }
      }
   }
}
