/*
 * Negative-button handler for the delete dialog that only dismisses it, leaving the entry in
 * place.
 */
package app.adapters;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(ManagedAppAdapter adapter) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
