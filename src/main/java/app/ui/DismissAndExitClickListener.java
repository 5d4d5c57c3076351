/*
 * Click handler that closes an OkDialog and ends its MainActivity in one step, with back handling
 * after the finish.
 */
package app.ui;

import android.view.View;

import com.fenletia.officealive.MainActivity;

import app.dialogs.OkDialog;

public final class DismissAndExitClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final OkDialog dialog;
    /**
     * Set to true by the only constructor, so every click also calls onBackPressed.
     */
    public final boolean finishOnBack;

    public DismissAndExitClickListener(MainActivity activity, OkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.finishOnBack = true;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.activity.finish();
        // Runs after finish(), so back handling happens on an activity already marked as
        // finishing.
        if (this.finishOnBack) {
            this.activity.onBackPressed();
        }
    }
}
