/*
 * Back-key handler for an OkDialog shown over a WebActivity3. On the back key it dismisses the
 * dialog, finishes the activity and forwards a back press to it.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.dialogs.OkDialog;
import com.fenletia.officealive.WebActivity3;

public final class DismissAndFinishOnKeyListener implements DialogInterface.OnKeyListener {
    public final WebActivity3 activity;
    public final OkDialog dialog;
    public final boolean finishOnBack = true;

    public DismissAndFinishOnKeyListener(WebActivity3 activity, OkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The event action is not checked, so this block runs for each
        // key event the dialog reports for that key, both down and up.
        if (keyCode == 4) {
            this.dialog.dismiss();
            activity.finish();
            if (finishOnBack) {
                activity.onBackPressed();
            }
        }
        // Returning false leaves the event unconsumed, so the dialog's own key handling still
        // runs.
        return false;
    }
}
