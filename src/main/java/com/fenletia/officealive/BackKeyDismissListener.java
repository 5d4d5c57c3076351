/*
 * Closes a given OkCancelDialog whenever its key listener reports the back key; onKey always
 * returns false, so the event is left unconsumed for the dialog's default handling.
 */
package com.fenletia.officealive;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.dialogs.OkCancelDialog;

public final class BackKeyDismissListener implements DialogInterface.OnKeyListener {

    private final OkCancelDialog dialog;

    public BackKeyDismissListener(OkCancelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return false;
    }
}
