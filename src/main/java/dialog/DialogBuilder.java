/*
 * Keeps the dialog contents in params until create, which copies the title, the message and both
 * buttons into the builder before building. The negative button gets no listener, so tapping it
 * only dismisses the dialog.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import compat.AlertParams;

/** androidx's AlertDialog.Builder, filled in through its params. */
public class DialogBuilder extends AlertDialog.Builder {
    public final AlertParams params = new AlertParams();

    public DialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        setTitle(params.title);
        setMessage(params.message);
        setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
        setNegativeButton(params.negativeButtonText, null);
        return super.create();
    }
}
