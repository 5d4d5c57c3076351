/*
 * Loads the activity's construction page URL into its web view. WebLoadUrlRunnable posts it with a
 * 10 ms delay.
 */
package app.ui;

import com.fenletia.officealive.WebActivity3;

public final class DelayedWebLoadUrlRunnable implements Runnable {
    public final WebActivity3 activity;
    public DelayedWebLoadUrlRunnable(WebActivity3 activity) { this.activity = activity; }
    @Override public void run() {
        activity.webView.loadUrl(activity.constructionPageUrl);
    }
}
