/*
 * Routes a view click by kind: kinds 0 and 1 call b() on an a_2 owner, and any other kind toggles
 * an EngineLogOverlay owner.
 */
package app.enginelog;

import android.view.View;

import app.functions.a_2;

public final class ClickDispatcher implements View.OnClickListener {
   public final int kind;
   public final Object owner;

   public ClickDispatcher(Object owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // The owner's type must match the kind, or the cast throws.
      switch (this.kind) {
         case 0:
            ((a_2) this.owner).b();
            return;
         case 1:
            ((a_2) this.owner).b();
            return;
         default:
            ((EngineLogOverlay) this.owner).toggle();
            return;
      }
   }
}
