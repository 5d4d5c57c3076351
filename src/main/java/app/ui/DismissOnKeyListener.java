/*
 * Closes an OkCancelDialog when the back key reaches it, without consuming the key event.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.dialogs.OkCancelDialog;

public final class DismissOnKeyListener implements DialogInterface.OnKeyListener {
    public final OkCancelDialog dialog;

    public DismissOnKeyListener(OkCancelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The action is not checked, so both the down and the up event
        // of the key trigger the dismiss.
        if (i == 4) {
            this.dialog.dismiss();
        }
        return false;
    }
}
