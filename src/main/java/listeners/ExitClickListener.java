/*
 * Ends the held activity when the dialog button this listener is set on is pressed; the dialog and
 * which button was pressed are not consulted.
 */
package listeners;

import android.app.Activity;
import android.content.DialogInterface;

/** The exit dialog's confirm button: it finishes the activity. */
public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public ExitClickListener(Activity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
