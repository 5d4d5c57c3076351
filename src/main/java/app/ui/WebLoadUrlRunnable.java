/*
 * Switches the web view to the construction page on failure. It loads the page right away, then
 * posts DelayedWebLoadUrlRunnable to load the same URL again 10 ms later.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.fenletia.officealive.WebActivity3;

public final class WebLoadUrlRunnable implements Runnable {
    public final AppWebViewClient client;
    public WebLoadUrlRunnable(AppWebViewClient client) { this.client = client; }
    @Override public void run() {
        WebActivity3 a = client.activity;
        a.webView.loadUrl(a.constructionPageUrl);
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedWebLoadUrlRunnable(a), 10L);
    }
}
