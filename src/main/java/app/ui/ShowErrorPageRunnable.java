/*
 * Switches a WebActivity to the bundled system-error page. It records that page as
 * constructionPageUrl and loads it. 10 ms later it posts ReloadWebViewRunnable, which loads
 * constructionPageUrl and so loads the same page again.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.fenletia.officealive.WebActivity;

public final class ShowErrorPageRunnable implements Runnable {
    public final WebActivityWebViewClient client;

    public ShowErrorPageRunnable(WebActivityWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        WebActivity act = client.activity;
        // Must be set before the post, because ReloadWebViewRunnable reads it when it runs.
        act.constructionPageUrl = "file:///android_asset/www/html/mobile_a/system-error.html";
        act.webView.loadUrl("file:///android_asset/www/html/mobile_a/system-error.html");
        new Handler(Looper.getMainLooper()).postDelayed(new ReloadWebViewRunnable(act), 10);
    }
}
