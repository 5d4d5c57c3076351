/*
 * Button handler that closes the OkCancelDialog it was created with and does nothing else.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkCancelDialog;

public final class SimpleDialogDismissClickListener implements View.OnClickListener {
    public final OkCancelDialog dialog;

    public SimpleDialogDismissClickListener(OkCancelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
