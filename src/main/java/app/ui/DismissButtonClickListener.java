/*
 * Click listener that dismisses its OK dialog; UserCheckTask uses it for the button of its
 * try-again dialog.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;

public final class DismissButtonClickListener implements View.OnClickListener {
    public final OkDialog dialog;
    public DismissButtonClickListener(OkDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
