/*
 * DialogBuilder copies these public fields into the builder when create runs; later changes do not
 * reach a dialog that has already been created.
 */
package compat;

import android.content.DialogInterface;

/** What a DialogBuilder's dialog shows: its title, message and buttons. */
public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
}
