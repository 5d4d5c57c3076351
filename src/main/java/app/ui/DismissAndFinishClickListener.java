/*
 * Button handler for an OkDialog shown over a WebActivity3. A click dismisses the dialog, finishes
 * the activity and then also sends the activity a back press.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;
import com.fenletia.officealive.WebActivity3;

public final class DismissAndFinishClickListener implements View.OnClickListener {
    public final WebActivity3 activity;
    public final OkDialog dialog;
    /**
     * Final and set to true, so onBackPressed runs on every click.
     */
    public final boolean finishOnBack = true;

    public DismissAndFinishClickListener(WebActivity3 activity, OkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onClick(View clickedView) {
        dialog.dismiss();
        activity.finish();
        if (finishOnBack) {
            activity.onBackPressed();
        }
    }
}
