/*
 * Wraps a yes/no AlertDialog that asks the user to confirm a deletion; the caller supplies the
 * action to run and calls show.
 */
package ch.garmevio.alarmclock.screens.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import ch.garmevio.alarmclock.R;

public class DeleteConfirmationDialog {
    private AlertDialog mDialog;

    /**
     * Only Yes runs the given listener. No, the back key or a touch outside just closes the
     * dialog.
     */
    public DeleteConfirmationDialog(Context context, DialogInterface.OnClickListener deleteActionListener) {

        Resources resources = context.getResources();

        mDialog = new AlertDialog.Builder(context)
            .setTitle(R.string.dialog_confirm_delete_title)
            .setMessage(resources.getString(R.string.dialog_confirm_delete_message))
            .setNegativeButton(R.string.dialog_button_no, null)
            .setPositiveButton(R.string.yes, deleteActionListener)
            .setCancelable(true)
            .create();

        mDialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        mDialog.show();
    }

}
