/*
 * Reloads the activity's main URL from a fresh state. It sets webViewLoaded so that
 * AppWebViewClient clears history again when the page finishes, and clearCache(true) also removes
 * disk-cached files.
 */
package app.ui;

import com.fenletia.officealive.WebActivity3;

public final class WebReloadRunnable implements Runnable {
    public final WebActivity3 activity;
    public WebReloadRunnable(WebActivity3 activity) { this.activity = activity; }
    @Override public void run() {
        activity.webViewLoaded = true;
        activity.webView.loadUrl(activity.url);
        activity.webView.clearHistory();
        activity.webView.clearCache(true);
    }
}
