/*
 * Wraps one boolean and a target object as a Runnable. On run, kind picks how the boolean is
 * applied: keep-screen-on on a MainActivity window, an enabled flag on a controller reached
 * through a MethodCall, fullscreen flags on an RpgMakerGameActivity, or a change callback on a
 * Holder's listener.
 */
package app.archive;

import android.view.WindowManager;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import app.calls.MethodCall;
import app.control.Controller;
import app.control.Owner;
import app.control.Update;
import app.holders.Holder;
import app.listeners.Listener;
import org.torrevik.belnevio.MainActivity;

/** 把一个布尔值按 kind 分派给不同目标的 Runnable。 */
public final class BooleanDispatchTask implements Runnable
{
    /**
     * Selects the branch in run. target must have the type that branch casts to, or run throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;

    /**
     * Always builds a kind 0 task, the screen-on toggle.
     */
    public BooleanDispatchTask(boolean flag, MainActivity target)
    {
        super();
        this.kind = 0;
        this.flag = flag;
        this.target = target;
    }

    public BooleanDispatchTask(Object self, boolean flag, int kind)
    {
        super();
        this.kind = kind;
        this.target = self;
        this.flag = flag;
    }

    @Override
    public final void run()
    {
        switch(this.kind)
        {
            case 0:
            {
                // 屏幕常亮开关
                final MainActivity self = (MainActivity) this.target;
                if(this.flag)
                {
                    self.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    self.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return;
            }
            case 1:
            {
                final MethodCall call = (MethodCall) this.target;
                final Owner owner = (Owner) call.target;
                Controller controller = owner.controller;
                // Equal values are skipped, so update code 23 is posted only when enabled actually
                // flips; for example, running with true twice in a row posts once.
                if(controller.enabled != this.flag)
                {
                    controller.enabled = this.flag;
                    controller.dispatcher.post(23, new Update(this.flag));
                }
                return;
            }
            case 2:
            {
                final RpgMakerGameActivity self = (RpgMakerGameActivity) this.target;
                self.applyFullscreenFlags(this.flag);
                return;
            }
            // Every kind other than 0, 1 and 2 lands here, and a null listener silently drops the
            // value.
            default:
            {
                Listener listener = ((Holder) this.target).listener;
                if(listener != null)
                {
                    listener.onChanged(this.flag);
                }
                return;
            }
        }
    }
}
