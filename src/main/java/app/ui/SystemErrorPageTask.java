/*
 * Runnable that switches a WebActivity2 to the bundled system error page, then schedules a
 * LoadUrlTask on the main thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.fenletia.officealive.WebActivity2;

public final class SystemErrorPageTask implements Runnable {
    public final WebActivityViewClient owner;

    public SystemErrorPageTask(WebActivityViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        WebActivity2 activity = this.owner.activity;
        String errorUrl = "file:///android_asset/www/html/mobile_a/system-error.html";
        // The field is set first, so any later reader of constructionPageUrl sees the error page.
        activity.constructionPageUrl = errorUrl;
        activity.webView.loadUrl(errorUrl);
        // The task runs about 10 ms later on the main looper, after this page load has been
        // queued.
        new Handler(Looper.getMainLooper()).postDelayed(new LoadUrlTask(activity), 10L);
    }
}
