/*
 * Runnable that sets pageStarted, reloads the activity's url and clears history and cache. The
 * flag lets onPageFinished clear the history again once the reloaded page is done.
 */
package app.ui;

import com.fenletia.officealive.WebActivity2;

public final class ReloadWebViewTask implements Runnable {
    public final WebActivity2 activity;
    public ReloadWebViewTask(WebActivity2 activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.pageStarted = true;
        activity.webView.loadUrl(activity.url);
        activity.webView.clearHistory();
        activity.webView.clearCache(true);
    }
}
