/*
 * Runs one overlay command by kind: 0 copies the log, 1 clears the shown log text if that view
 * still exists, and any other kind toggles the panel; every path returns v_2.a.
 */
package app.enginelog;

import a9.v_2;

import android.widget.TextView;

import app.functions.a_2;

public final class OverlayAction implements a_2 {
   public final int kind;
   public final EngineLogOverlay owner;

   public OverlayAction(EngineLogOverlay engineLogOverlay, int kind) {
      this.kind = kind;
      this.owner = engineLogOverlay;
   }

   @Override
   public final Object b() {
      switch (this.kind) {
         case 0:
            this.owner.copyLog();
            break;
         case 1: {
            TextView textView = this.owner.logText;
            if (textView != null) {
               textView.setText("");
            }

            return v_2.a;
         }
         default:
            this.owner.toggle();
            break;
      }

      return v_2.a;
   }
}
