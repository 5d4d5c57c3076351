/*
 * Posted by MainWebViewClient 10 ms after the error page starts loading. It passes
 * MainActivity.showErrorDialog the not-connected text, a blank line, "code : " with the error
 * code, and the description on its own line.
 */
package app.ui;

import com.fenletia.officealive.R;

public final class ShowNotConnectedMessage implements Runnable {
    public final MainWebViewClient client;
    public final int errorCode;
    public final String description;

    public ShowNotConnectedMessage(MainWebViewClient client, int errorCode, String description) {
        this.client = client;
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public final void run() {
        client.activity.showErrorDialog(client.activity.getString(R.string.err_not_connected) + "\n\ncode : " + errorCode + "\n" + description);
    }
}
