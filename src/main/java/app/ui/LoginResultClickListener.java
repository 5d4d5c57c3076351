/*
 * OK-button handler for the dialog that LoginResultTask opens. It always dismisses the dialog. It
 * finishes the login activity only when the task's flag is true, and in that case sets result code
 * RESULT_FIRST_USER + 1, that is 1 + 1 = 2.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.dialogs.OkDialog;

public final class LoginResultClickListener implements View.OnClickListener {
    public final LoginResultTask loginTask;
    public final OkDialog dialog;
    public LoginResultClickListener(LoginResultTask task, OkDialog dialog) { this.loginTask = task; this.dialog = dialog; }
    @Override public void onClick(View v) {
        dialog.dismiss();
        if (loginTask.flag) {
            loginTask.activity.setResult(Activity.RESULT_FIRST_USER + 1);
            loginTask.activity.finish();
        }
    }
}
