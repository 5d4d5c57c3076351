/*
 * Button handler for the domain-error OkDialog that WebActivityWebViewClient shows. A click
 * dismisses the dialog, finishes the WebActivity and then calls its onBackPressed.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;
import com.fenletia.officealive.WebActivity;

public final class DismissAndFinishWebClickListener implements View.OnClickListener {
    public final WebActivity activity;
    public final OkDialog dialog;
    /**
     * Final and true, so the back press is sent on every click.
     */
    public final boolean finishOnBack = true;

    public DismissAndFinishWebClickListener(WebActivity activity, OkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onClick(View view) {
        dialog.dismiss();
        activity.finish();
        if (finishOnBack) {
            activity.onBackPressed();
        }
    }
}
