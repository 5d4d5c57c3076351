/*
 * Runnable that loads the activity's constructionPageUrl into its WebView, reading the field when
 * it runs, not when it is built.
 */
package app.ui;

import com.fenletia.officealive.MainActivity;

public final class MainUrlReloadTask implements Runnable {
    public final MainActivity activity;

    public MainUrlReloadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.webView.loadUrl(this.activity.constructionPageUrl);
    }
}
