/*
 * Copies the overlay's log on a long press, and returning true consumes the press so no click
 * follows it.
 */
package app.enginelog;

import android.view.View;

public final class CopyLogClickListener implements View.OnLongClickListener {
   public final EngineLogOverlay owner;

   public CopyLogClickListener(EngineLogOverlay engineLogOverlay) {
      this.owner = engineLogOverlay;
   }

   @Override
   public final boolean onLongClick(View view) {
      this.owner.copyLog();
      return true;
   }
}
