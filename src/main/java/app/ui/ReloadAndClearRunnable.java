/*
 * Reloads the WebActivity's url and wipes its history and cache. pageStarted is set before
 * loading, so WebActivityWebViewClient.onPageFinished clears history again once this load
 * completes.
 */
package app.ui;

import com.fenletia.officealive.WebActivity;

public final class ReloadAndClearRunnable implements Runnable {
    public final WebActivity activity;

    public ReloadAndClearRunnable(WebActivity activity) {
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
