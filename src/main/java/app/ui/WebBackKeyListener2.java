/*
 * Dialog key listener that, on the back key, dismisses its OkDialog, finishes the WebActivity,
 * then calls onBackPressed.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenletia.officealive.WebActivity;

import app.dialogs.OkDialog;

public final class WebBackKeyListener2 implements DialogInterface.OnKeyListener {
    public final WebActivity activity;
    public final OkDialog dialog;
    /**
     * Always true from the constructor, so back handling follows every matched key.
     */
    public final boolean invokeBackPressed;

    public WebBackKeyListener2(WebActivity activity, OkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.invokeBackPressed = true;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The event action isn't checked, so both the down and the up event of one back press run
        // this block.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.dismiss();
            this.activity.finish();
            if (this.invokeBackPressed) {
                this.activity.onBackPressed();
            }
        }
        // Returning false leaves every key unconsumed, so the dialog's own key handling still
        // runs.
        return false;
    }
}
