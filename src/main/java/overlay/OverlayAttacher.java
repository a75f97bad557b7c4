/*
 * Builds the log overlay's views in code, lays them over the activity's whole decor view, and
 * records them on the EngineLogOverlay that the button, long-click and refresh callbacks work on.
 * The panel starts hidden. Registering the overlay's refresh action with EngineFileLog is the last
 * step, so every view field is set before a new line can arrive. A weak static reference lets
 * other code reach the overlay without keeping the activity alive.
 */
package overlay;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.enginelog.ClickDispatcher;
import app.enginelog.CopyLogClickListener;
import app.enginelog.DragTouchListener;
import app.enginelog.EngineFileLog;
import app.enginelog.EngineLogOverlay;
import app.enginelog.OverlayAction;
import app.enginelog.OverlayPlacement;

import com.belnevio.tyrano.TyranoGameActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the engine log overlay of a debuggable Tyrano screen over its window: a label that
 * toggles the log and can be dragged, a badge beside it for unread lines, and a log panel with
 * copy and clear buttons, showing the latest lines and then each new line.
 */
public final class OverlayAttacher {
    private static final int LINES_SHOWN = 200;

    private OverlayAttacher() {
    }

    public static EngineLogOverlay attach(TyranoGameActivity activity) {
        EngineLogOverlay overlay = new EngineLogOverlay(activity, "Tyrano", "收起", OverlayPlacement.DECOR);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.density;
        // All sizes scale with density: the 8dp margin is 24px at density 3, and other sizes
        // derive from it.
        int margin = (int) (8 * density);
        FrameLayout root = new FrameLayout(activity);

        TextView label = new TextView(activity);
        label.setText(overlay.engineName);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setPadding(margin, margin / 2, margin, margin / 2);
        GradientDrawable labelBackground = new GradientDrawable();
        labelBackground.setColor(0xCC000000);
        labelBackground.setCornerRadius(6 * density);
        label.setBackground(labelBackground);
        label.setOnClickListener(new ClickDispatcher(overlay, 2));
        label.setOnTouchListener(new DragTouchListener(label));
        // -2 is WRAP_CONTENT; the label sits in the top end corner inside the margins.
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
        labelParams.setMargins(margin, margin, margin, margin);
        root.addView(label, labelParams);
        // The badge shows "!" when a log line arrives; it stays just left of the label, also after
        // the label is dragged.
        TextView badge = new TextView(activity);
        badge.setTextColor(0xFFFF5252);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setGravity(Gravity.CENTER);
        // The badge is two margins wide (16dp) and has no gravity, so its layout position is the
        // top start corner and only its translation moves it.
        root.addView(badge, new FrameLayout.LayoutParams(2 * margin, -2));
        label.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // This runs on every label layout. With a 2*margin badge width, the badge ends right
            // at the label's left edge. For a label with top 8 and height 40 and a badge 20 tall,
            // the badge's y is 8 + (40 - 20) / 2 = 18, which centres it vertically.
            badge.setTranslationX(left - 2 * margin);
            badge.setTranslationY(top + (bottom - top - badge.getMeasuredHeight()) / 2f);
        });

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(0xCC000000);
        body.setPadding(margin, margin, margin, margin);
        // The panel starts hidden and is sized below, so showing it later needs no new layout
        // parameters.
        body.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(EngineLogOverlay.createButton(activity, "复制", new OverlayAction(overlay, 0)));
        buttons.addView(EngineLogOverlay.createButton(activity, "清空", new OverlayAction(overlay, 1)));
        body.addView(buttons);
        ScrollView scroll = new ScrollView(activity);
        TextView log = new TextView(activity);
        log.setTextColor(0xFFB9F6CA);
        log.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        log.setTypeface(Typeface.MONOSPACE);
        List<String> lines;
        // The snapshot is copied under the list's monitor and then used outside it, so the text is
        // built without holding the lock.
        synchronized (EngineFileLog.recentLines) {
            lines = new ArrayList<>(EngineFileLog.recentLines);
        }
        // Only the last 200 lines are shown: with 250 lines, indices 50 to 249; with fewer than
        // 200, all of them.
        log.setText(String.join("\n", lines.subList(Math.max(0, lines.size() - LINES_SHOWN), lines.size())));
        log.setOnLongClickListener(new CopyLogClickListener(overlay));
        scroll.addView(log);
        // A height of 0 with weight 1 makes the scroll area fill the panel below the buttons.
        body.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        // The width is the smaller of 92% of the screen and 520dp, and the height the smaller of
        // 55% and 360dp. At 1080x2340 px and density 3 this gives 993 by 1080 px.
        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(
                (int) Math.min(metrics.widthPixels * 0.92f, 520 * density),
                (int) Math.min(metrics.heightPixels * 0.55f, 360 * density), Gravity.TOP | Gravity.END);
        // The 52dp top margin starts the panel below the label.
        bodyParams.setMargins(margin, (int) (52 * density), margin, margin);
        root.addView(body, bodyParams);

        ((ViewGroup) activity.getWindow().getDecorView()).addView(root, new FrameLayout.LayoutParams(-1, -1));
        overlay.rootFrame = root;
        overlay.toggleLabel = label;
        overlay.unreadBadge = badge;
        overlay.bodyLayout = body;
        overlay.logText = log;
        overlay.scrollView = scroll;
        overlay.shown = true;
        EngineFileLog.listeners.add(overlay.refreshAction);
        EngineLogOverlay.overlayRef = new WeakReference<>(overlay);
        return overlay;
    }
}
