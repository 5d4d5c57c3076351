/*
 * Dialog key listener for MainActivity: on the back key it closes the dialog, finishes the
 * activity and calls onBackPressed.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.dialogs.OkDialog;
import com.fenletia.officealive.MainActivity;

public final class MainBackKeyListener implements DialogInterface.OnKeyListener {
    public final boolean backPressEnabled;
    public final MainActivity activity;
    public final OkDialog dialog;
    public MainBackKeyListener(MainActivity activity, OkDialog dialog) {
        backPressEnabled = true;
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // The dialog closes, the activity finishes, and
        // onBackPressed then runs because backPressEnabled is always true.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
            if(backPressEnabled)
                activity.onBackPressed();
        }
        // Returning false marks the key as unhandled, so the dialog's own key handling still runs,
        // and keys other than back pass through untouched.
        return false;
    }
}
