/*
 * Runnable that points MainActivity's WebView at the issued-card page and wipes its back history
 * and cache.
 */
package app.ui;

import com.fenletia.officealive.MainActivity;

public final class IssuedCardLoader implements Runnable {
    public final MainActivity activity;
    public final String issuedCardUrl = "https://app.example/mbl/issuedHisCard.do";

    public IssuedCardLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The flag is raised before the load starts; loadUrl only queues the load, so the clears
        // below run right after.
        this.activity.reloadPending = true;
        this.activity.webView.loadUrl(this.issuedCardUrl);
        this.activity.webView.clearHistory();
        // Passing true also removes disk-cached files, not only the in-memory cache.
        this.activity.webView.clearCache(true);
    }
}
