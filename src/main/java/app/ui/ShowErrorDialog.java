/*
 * Posted by WebActivityWebViewClient after a main-frame load error. It builds a not-connected
 * message with the error code and description and shows it in an OkDialog whose button only
 * dismisses it.
 */
package app.ui;

import app.dialogs.OkDialog;
import com.fenletia.officealive.R;
import com.fenletia.officealive.WebActivity;

public final class ShowErrorDialog implements Runnable {
    public final WebActivityWebViewClient client;
    public final int errorCode;
    public final String description;

    public ShowErrorDialog(WebActivityWebViewClient client, int errorCode, String description) {
        this.client = client;
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public final void run() {
        WebActivity act = client.activity;
        String title = act.getString(R.string.app_name);
        // For example, code -2 gives the not-connected text, a blank line, "code : -2", and the
        // description on the next line.
        String msg = client.activity.getString(R.string.err_not_connected) + "\n\ncode : " + errorCode + "\n" + description;
        // While act.paused is set, the message is dropped, not deferred.
        if (!act.paused) {

            OkDialog dialog;
            dialog = new OkDialog(act);

            DialogDismissClickListener2 buttonListener = new DialogDismissClickListener2(dialog);
            dialog.setOnDismissListener(new NoOpDismissListener());
            dialog.message = msg;
            dialog.buttonListener = buttonListener;
            dialog.show();
        }
    }
}
