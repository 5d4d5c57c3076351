/*
 * Click listener that dismisses the OK dialog it was built with; BaseActivity uses it for the
 * offline dialog's button.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;

public final class CloseDialogClickListener implements View.OnClickListener {
    public final OkDialog dialog;
    public CloseDialogClickListener(OkDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
