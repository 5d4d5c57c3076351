/*
 * Closes the OkDialog it was built with when the view it is attached to is clicked, and keeps no
 * other state.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;

public final class DialogDismissClickListener2 implements View.OnClickListener {
    public final OkDialog dialog;

    public DialogDismissClickListener2(OkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
