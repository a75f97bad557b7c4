package widget;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * Stand-in for appcompat's TooltipCompatHandler (package-private there): the tooltip of one
 * anchor view, shown and hidden through TooltipCompat.
 */
public final class TooltipHandler {
    public static TooltipHandler pendingHandler;
    public static TooltipHandler activeHandler;
    public final View anchor;

    /**
     * Sets the tooltip text and the active handler at once; appcompat's constructor only installs
     * listeners on the anchor.
     */
    public TooltipHandler(View anchor, CharSequence text) {
        this.anchor = anchor;
        TooltipCompat.setTooltipText(anchor, text);
        activeHandler = this;
    }

    public static void setPendingHandler(TooltipHandler handler) {
        pendingHandler = handler;
    }

    public void hide() {
        TooltipCompat.setTooltipText(anchor, null);
        activeHandler = null;
    }
}
