/*
 * Scrolls the overlay's log view to the bottom, and both kinds do the same thing.
 */
package app.enginelog;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToEndRunnable implements Runnable {
   public final int kind;
   public final EngineLogOverlay owner;

   public ScrollToEndRunnable(EngineLogOverlay engineLogOverlay, int kind) {
      this.kind = kind;
      this.owner = engineLogOverlay;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            // The field is read when the task runs, not when it is posted, so a dismiss in between
            // leaves it null and the task does nothing.
            ScrollView scrollView = this.owner.scrollView;
            if (scrollView != null) {
               scrollView.fullScroll(View.FOCUS_DOWN);
            }
            return;
         }
         default: {
            ScrollView scrollView = this.owner.scrollView;
            if (scrollView != null) {
               scrollView.fullScroll(View.FOCUS_DOWN);
            }
            return;
         }
      }
   }
}
