/*
 * Shows a floating log panel for a TyranoGameActivity, attached either inside the activity's view
 * tree or as a separate WindowManager window. toggle shows or hides the body below the label. In
 * WINDOW mode it also resizes the window, and it scrolls to the newest text. dismiss detaches the
 * panel, removes refreshAction from EngineFileLog's listeners and clears the view fields, which
 * the posted runnables and actions check for null. createButton builds small buttons whose clicks
 * run an action through ClickDispatcher.
 */
package app.enginelog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.tyrano.TyranoGameActivity;

import java.lang.ref.WeakReference;

public final class EngineLogOverlay {
   public final TyranoGameActivity activity;
   public final String engineName;
   public final String expandedLabel;
   public final OverlayPlacement placement;
   public final Handler handler;
   public FrameLayout rootFrame;
   public WindowManager.LayoutParams windowParams;
   public TextView toggleLabel;
   public TextView unreadBadge;
   public LinearLayout bodyLayout;
   public TextView logText;
   public ScrollView scrollView;
   /**
    * shown decides whether dismiss does anything, and expanded flips on every toggle even when no
    * views exist.
    */
   public boolean shown;
   public boolean expanded;
   public final b9.a_2 refreshAction;
   public static WeakReference overlayRef;

   public EngineLogOverlay(TyranoGameActivity activity, String engineName, String expandedLabel,
                           OverlayPlacement placement) {
      this.activity = activity;
      this.engineName = engineName;
      this.expandedLabel = expandedLabel;
      this.placement = placement;
      this.handler = new Handler(Looper.getMainLooper());
      this.refreshAction = new b9.a_2(this, 3);
   }

   public final void copyLog() {
      // At most 800 lines, as trimmed by tailLog, are copied to the clipboard as plain text.
      String log = EngineFileLog.tailLog(800);
      Activity act = this.activity;
      Object systemService = act.getSystemService("clipboard");
      ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText("engine_log", log));
      Toast.makeText(act, "", 0).show();
   }

   public final void dismiss() {
      if (!this.shown) {
         return;
      }

      // Removing the listener first means appendEntry stops calling this overlay's refresh action
      // while the views are being taken down.
      EngineFileLog.listeners.remove(this.refreshAction);

      try {
         switch (this.placement) {
         case DECOR: {
            FrameLayout root = this.rootFrame;
            // In DECOR mode the frame is removed from whatever parent holds it, and without a
            // parent there is nothing to remove.
            ViewParent parent = root != null ? root.getParent() : null;
            ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (group != null) {
               group.removeView(this.rootFrame);
            }
            break;
         }
         case WINDOW: {
            FrameLayout root = this.rootFrame;
            if (root == null) {
               // 没有窗口可移除时直接返回，不重置状态
               return;
            }

            this.activity.getWindowManager().removeViewImmediate(root);
            break;
         }
         default:
            throw new kotlin.NoWhenBranchMatchedException();
         }
      } catch (Exception e) {
      }

      // Removal errors are swallowed above, so these resets run whenever the early return is not
      // taken, with shown cleared last.
      this.rootFrame = null;
      this.toggleLabel = null;
      this.bodyLayout = null;
      this.logText = null;
      this.scrollView = null;
      this.windowParams = null;
      this.shown = false;
   }

   public final void toggle() {
      boolean wasExpanded = this.expanded;
      this.expanded = !wasExpanded;
      LinearLayout bodyView = this.bodyLayout;
      if (bodyView != null) {
         // The body becomes visible when expanding and gone when collapsing, based on the state
         // before the flip.
         bodyView.setVisibility(!wasExpanded ? 0 : 8);
      }

      if (this.placement == OverlayPlacement.WINDOW) {
         WindowManager.LayoutParams params = this.windowParams;
         if (params != null) {
            FrameLayout root = this.rootFrame;
            if (root != null) {
               TyranoGameActivity act = this.activity;

               float density = act.getResources().getDisplayMetrics().density;
               // Collapsed, the window is a 52 dp square, which is 104 px at density 2.
               int collapsedSize = (int)(52.0F * density);
               if (this.expanded) {
                  // Expanded width is 92% of the screen, capped at 520 dp and never below the
                  // collapsed size; height is the 52 dp header, an 8 dp gap and a body of 55% of
                  // the screen capped at 360 dp.
                  int targetWidth = (int)Math.min((float)act.getResources().getDisplayMetrics().widthPixels * 0.92f, density * 520);
                  int targetHeight = (int)Math.min((float)act.getResources().getDisplayMetrics().heightPixels * 0.55f, density * 360);
                  params.width = targetWidth < collapsedSize ? collapsedSize : targetWidth;
                  params.height = collapsedSize + (int)(8.0F * density) + targetHeight;
                  int screenHeight = act.getResources().getDisplayMetrics().heightPixels;
                  // Example at density 2 on a 1080 by 2400 screen: width min(993.6, 1040) gives
                  // 993, body min(1320, 720) gives 720, height is 104 + 16 + 720 = 840, and y is
                  // limited to 1560.
                  int maxHeight = screenHeight - params.height;
                  // 展开后超出屏幕底部时上移窗口
                  if (params.y > maxHeight) {
                     screenHeight = 0;
                     // When the window is taller than the screen, maxHeight is negative and y goes
                     // to 0.
                     params.y = maxHeight >= 0 ? maxHeight : screenHeight;
                  }
               } else {
                  params.width = collapsedSize;
                  params.height = collapsedSize;
               }

               try {
                  act.getWindowManager().updateViewLayout(root, params);
               } catch (Throwable e) {
                  // A failed resize is only logged, and the scroll and label updates below still
                  // run.
                  EngineFileLog.warn("EngineLogOverlay", "resizeWindow failed: " + e.getMessage());
               }
            }
         }
      }

      if (this.expanded) {
         ScrollView scroll = this.scrollView;
         if (scroll != null) {
            // The scroll is posted so it runs after the newly visible body has been laid out.
            scroll.post(new ScrollToEndRunnable(this, 0));
         }
      }

      TextView labelView = this.toggleLabel;
      if (labelView != null) {
         labelView.setText(this.expanded ? this.expandedLabel : this.engineName);
      }
   }

   public static TextView createButton(TyranoGameActivity activity, String text,
                                       app.functions.a_2 action) {
      float density = activity.getResources().getDisplayMetrics().density;
      TextView textView = new TextView(activity);
      textView.setText(text);
      textView.setTextColor(-16777216);
      textView.setTextSize(2, 11.0F);
      textView.setGravity(17);
      // Padding and radius scale with density: at density 3 the padding is 24 by 12 px and the
      // radius is 18 px, which is also used as the start margin.
      int horizontalPadding = (int)(8.0F * density);
      int verticalPadding = (int)(4.0F * density);
      textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      int backgroundColor = -16121;
      GradientDrawable backgroundDrawable = new GradientDrawable();
      backgroundDrawable.setColor(backgroundColor);
      float cornerRadius = 6.0F * density;
      backgroundDrawable.setCornerRadius(cornerRadius);
      textView.setBackground(backgroundDrawable);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.setMarginStart((int) cornerRadius);
      textView.setLayoutParams(params);

      // Kind 0 makes ClickDispatcher call action.b() on each click.
      textView.setOnClickListener(new ClickDispatcher(action, 0));
      return textView;
   }
}
