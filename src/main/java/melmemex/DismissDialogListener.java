/*
 * Dialog button handler that only dismisses the dialog; the constructor ignores its activity
 * argument and stores nothing.
 */
package melmemex;

import android.content.DialogInterface;

import torrovia.android.v3bizgaze.Activities.SettingsActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(SettingsActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
