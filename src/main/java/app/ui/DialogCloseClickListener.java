/*
 * Closes its OkDialog on click and does nothing else.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;

public final class DialogCloseClickListener implements View.OnClickListener {
    public final OkDialog dialog;
    public DialogCloseClickListener(OkDialog dialog) { this.dialog = dialog; }
    @Override public void onClick(View v) { dialog.dismiss(); }
}
