/*
 * AsyncTask that shows a login message in an OkDialog. doInBackground does no work and returns 0,
 * so the dialog opens in onPostExecute on the UI thread after one background pass.
 * LoginResultClickListener reads the flag and activity fields. The constructor sets flag to false
 * and does not store title.
 */
package app.ui;

import android.os.AsyncTask;

import com.fenletia.officealive.LoginActivity;

import app.dialogs.OkDialog;

public final class LoginResultTask extends AsyncTask {
    public final boolean flag;
    public final LoginActivity activity;
    public final String message;

    public LoginResultTask(LoginActivity activity, String title, String message) {
        this.activity = activity;
        this.flag = false;
        this.message = message;
    }
    @Override public Object doInBackground(Object[] params) {
        return 0;
    }
    @Override public void onPostExecute(Object result) {
        OkDialog dialog = new OkDialog(activity);
        dialog.message = message;
        dialog.buttonListener = new LoginResultClickListener(this, dialog);
        dialog.show();
    }
}
