/*
 * Runnable that shows a connection error dialog for a WebActivityViewClient's activity, with text
 * built from a string resource, the error code and the error message.
 */
package app.ui;

import com.fenletia.officealive.R;
import com.fenletia.officealive.WebActivity2;

import app.dialogs.OkDialog;

public final class ErrorDialogTask implements Runnable {
    public final WebActivityViewClient owner;
    public final int errorCode;
    public final String errorMessage;

    public ErrorDialogTask(WebActivityViewClient owner, int errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        WebActivity2 activity = this.owner.activity;
        // Example: code -2 with message "timeout" gives the resource text, a blank line, "code :
        // -2", then "timeout" on its own line.
        String msg = (this.owner.activity.getString(R.string.err_not_connected) + "\n\ncode : " + this.errorCode + "\n" + this.errorMessage);
        int defaultCode = WebActivity2.defaultCode;
        activity.getString(R.string.app_name);
        // Nothing is shown while the activity is paused; the built message is dropped, not queued.
        if (activity.paused) {
            return;
        }

        // Message and button listener are set on the dialog before show(), so they are in place
        // when it appears.
        OkDialog dialog = new OkDialog(activity);
        DialogDismissClickListener listener = new DialogDismissClickListener(dialog);
        dialog.setOnDismissListener(new NoOpDismissListener());
        dialog.message = msg;
        dialog.buttonListener = listener;
        dialog.show();
    }
}
