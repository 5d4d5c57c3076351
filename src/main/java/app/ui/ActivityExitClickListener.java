/*
 * Button handler for an OkDialog on the mobile key screen. It closes the dialog and then ends the
 * whole activity.
 */
package app.ui;

import android.view.View;

import com.fenletia.officealive.MobileKeyActivity;

import app.dialogs.OkDialog;

public final class ActivityExitClickListener implements View.OnClickListener {
    public final MobileKeyActivity activity;
    public final OkDialog dialog;
    /**
     * The only constructor fixes this to false, so a click stops after finish().
     */
    public final boolean backPressOnExit;
    public ActivityExitClickListener(MobileKeyActivity activity, OkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.backPressOnExit = false;
    }
    /**
     * The dialog is dismissed before finish() so it is not left attached to an activity that is
     * being torn down.
     */
    @Override public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
        if (backPressOnExit) activity.onBackPressed();
    }
}
