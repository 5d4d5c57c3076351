/*
 * Click listener whose only action is to dismiss the OK dialog passed to its constructor.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final OkDialog dialog;
    public DismissDialogClickListener(OkDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
