package app.ui;

import app.log.AppLogger;
import app.text.MessageBuilder;
import com.fenletia.officealive.MainActivity;

public final class LoadMainUrlTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    /**
     * Logs the URL, then loads it into the main WebView, so post it to the UI thread.
     */
    public LoadMainUrlTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
    @Override
    public final void run() {
        AppLogger.log("MainActivity", MessageBuilder.newBuilder("onActivityResult url : ").append(url).toString());
        activity.webView.loadUrl(url);
    }
}
