/*
 * Button handler for the domain-error dialog shown by WebActivityViewClient. It dismisses the
 * dialog, finishes WebActivity2 and then calls onBackPressed, since backPressEnabled is fixed to
 * true in the constructor.
 */
package app.ui;

import android.view.View;

import app.dialogs.OkDialog;
import com.fenletia.officealive.WebActivity2;

public final class CloseWebActivityClickListener implements View.OnClickListener {
    public final boolean backPressEnabled;
    public final WebActivity2 activity;
    public final OkDialog dialog;
    public CloseWebActivityClickListener(WebActivity2 activity, OkDialog dialog) {
        backPressEnabled = true;
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.finish();
        if(backPressEnabled)
            activity.onBackPressed();
    }
}
