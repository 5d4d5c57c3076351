/*
 * Click handler whose only action is to dismiss the OkDialog it was built with.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final OkDialog dialog;
    public DialogDismissClickListener(OkDialog dialog) { this.dialog = dialog; }
    @Override public void onClick(View v) { dialog.dismiss(); }
}
