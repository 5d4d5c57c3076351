/*
 * Click handler that dismisses the OkDialog it was built with each time the clicked view fires; it
 * keeps no other state.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;

public final class DialogDismissClickListener3 implements View.OnClickListener {
    public final OkDialog dialog;

    public DialogDismissClickListener3(OkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
