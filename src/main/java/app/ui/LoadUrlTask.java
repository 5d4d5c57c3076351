/*
 * Runnable that loads the activity's constructionPageUrl into its WebView, which has to happen on
 * the UI thread.
 */
package app.ui;

import com.fenletia.officealive.WebActivity2;

public final class LoadUrlTask implements Runnable {
    public final WebActivity2 activity;
    public LoadUrlTask(WebActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.webView.loadUrl(activity.constructionPageUrl);
    }
}
