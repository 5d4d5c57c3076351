/*
 * Runnable that logs the given URL and loads it into MainActivity's WebView; because WebView calls
 * belong on the main thread, this task has to run there.
 */
package app.ui;

import logging.AppLogger;
import text.MessageBuilder;
import com.fenletia.officealive.MainActivity;

public final class LoadMainUrlTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public LoadMainUrlTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public final void run() {
        AppLogger.log("MainActivity", MessageBuilder.build("onActivityResult url : ").append(url).toString());
        activity.webView.loadUrl(url);
    }
}
