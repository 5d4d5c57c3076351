/*
 * Builds and shows the web load error dialog that AppWebViewClient posts after a main-frame
 * failure. The message is the not-connected text, a blank line, "code : " with the error code, and
 * the description on its own line. For example, code -2 gives "...\n\ncode : -2\n" followed by the
 * description.
 */
package app.ui;

import com.fenletia.officealive.R;
import com.fenletia.officealive.WebActivity3;

import app.dialogs.OkDialog;

public final class WebErrorDialogRunnable implements Runnable {
    public final AppWebViewClient client;
    public final int errorCode;
    public final String errorDescription;
    public WebErrorDialogRunnable(AppWebViewClient client, int errorCode, String errorDescription) {
        this.client = client;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }
    @Override public void run() {
        WebActivity3 activity1 = client.activity;
        String errorString = client.activity.getString(R.string.err_not_connected)
                + "\n\n" + "code : " + errorCode + "\n" + errorDescription;
        String title = activity1.getString(R.string.app_name);
        // The check happens when the delayed post runs, not when the error occurred. If the
        // activity has been paused in those 10 ms, no dialog is shown.
        if (!activity1.paused) {
            OkDialog dialog = new OkDialog(activity1);
            dialog.setOnDismissListener(new NoOpDismissListener2());
            dialog.message = errorString;
            dialog.buttonListener = new DialogDismissClickListener2(dialog);
            dialog.show();
        }
    }
}
