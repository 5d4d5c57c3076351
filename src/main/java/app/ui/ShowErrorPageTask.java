/*
 * MainActivity counterpart of ShowErrorPageRunnable. It stores the bundled system-error page as
 * constructionPageUrl, loads it at once, and then posts MainUrlReloadTask on the main looper after
 * 10 ms.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.fenletia.officealive.MainActivity;

public final class ShowErrorPageTask implements Runnable {
    public final MainWebViewClient client;

    public ShowErrorPageTask(MainWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        MainActivity act = client.activity;
        act.constructionPageUrl = "file:///android_asset/www/html/mobile_a/system-error.html";
        act.webView.loadUrl("file:///android_asset/www/html/mobile_a/system-error.html");
        new Handler(Looper.getMainLooper()).postDelayed(new MainUrlReloadTask(act), 10);
    }
}
