/*
 * Dialog key listener that treats the Back key like the exit button. It dismisses the OkDialog and
 * finishes the mobile key activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenletia.officealive.MobileKeyActivity;

import app.dialogs.OkDialog;

public final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    public final MobileKeyActivity activity;
    public final OkDialog dialog;
    /**
     * The only constructor sets this to false, so onBackPressed is not reached.
     */
    public final boolean backPressOnExit;
    public BackKeyDismissListener(MobileKeyActivity activity, OkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.backPressOnExit = false;
    }
    @Override public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        // Any other key passes straight through untouched.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
            if (backPressOnExit) activity.onBackPressed();
        }
        // Returning false reports the key as not handled, so normal dialog key handling still sees
        // it.
        return false;
    }
}
