/*
 * Loads whatever constructionPageUrl the WebActivity holds at run time. ShowErrorPageRunnable sets
 * it to the system-error asset before posting this.
 */
package app.ui;

import com.fenletia.officealive.WebActivity;

public final class ReloadWebViewRunnable implements Runnable {
    public final WebActivity activity;

    public ReloadWebViewRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.webView.loadUrl(activity.constructionPageUrl);
    }
}
