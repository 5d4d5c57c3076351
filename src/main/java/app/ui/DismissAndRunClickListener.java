/*
 * Confirm-button handler for an OkCancelDialog on MainActivity. It dismisses the dialog first and
 * then passes the activity to the static MainActivity.logoutAndClearSession.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkCancelDialog;
import com.fenletia.officealive.MainActivity;

public final class DismissAndRunClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final OkCancelDialog dialog;

    public DismissAndRunClickListener(MainActivity activity, OkCancelDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        MainActivity.logoutAndClearSession(activity);
    }
}
