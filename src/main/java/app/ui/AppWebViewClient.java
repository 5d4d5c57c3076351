/*
 * Watches page loads in the WebActivity3 web view. It shows a progress spinner while a page loads
 * and hides it when the page finishes. It alerts on URLs containing "error.do". When a main-frame
 * page fails, it switches to the construction page and shows an error dialog. It reads and writes
 * the activity's paused, progressLayout and webViewLoaded fields, and it hands the fallback work
 * to WebLoadUrlRunnable and WebErrorDialogRunnable.
 */
package app.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletia.officealive.R;
import com.fenletia.officealive.WebActivity3;
import com.fenletia.officealive.my.MyProgressBar;

import logging.AppLogger;

public final class AppWebViewClient extends WebViewClient {
    public final WebActivity3 activity;
    public AppWebViewClient(WebActivity3 activity) { this.activity = activity; }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("error.do")) {
            WebActivity3.showAlert(activity, activity.getString(R.string.common_domain_error));
            return false;
        }
        return false;
    }

    /**
     * The request-based overload for API 24 and later applies the same "error.do" rule to the
     * request's URL.
     */
    @TargetApi(24)
    @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uriData = request.getUrl();
        if (uriData.toString().contains("error.do")) {
            WebActivity3.showAlert(activity, activity.getString(R.string.common_domain_error));
            return false;
        }
        return false;
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The spinner is skipped while the activity is paused, so no view work is started for a
        // screen that is not visible.
        if (!activity.paused) MyProgressBar.showCircleProgress(activity, activity.progressLayout);
    }

    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!activity.paused) activity.progressLayout.setVisibility(View.GONE);
        // webViewLoaded is set by WebReloadRunnable. Clearing history once that reload has
        // finished removes entries that were still present when the load began. Resetting the flag
        // keeps later navigations in the back list.
        if (activity.webViewLoaded) {
            activity.webViewLoaded = false;
            view.clearHistory();
        }
    }

    /**
     * On API 23 and later this overload receives every failed request. It logs the code, the
     * description and the URL, then decides whether the failure needs the fallback.
     */
    @TargetApi(23)
    @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        AppLogger.log("error", "ReceivedError on WebView. ERROR  is " + error);
        Uri uriData = request.getUrl();
        int errorCode = error.getErrorCode();
        String errorDescription = error.getDescription().toString();
        String failingUrl = uriData.toString();
        AppLogger.log("error", "ReceivedError on WebView. ERROR CODE is " + errorCode);
        AppLogger.log("error", "description is " + errorDescription);
        AppLogger.log("error", "failingUrl is " + failingUrl);
        // Failed sub-resources are ignored, and so is a failed page whose path ends in an icon,
        // image, script, style, font or video extension. Other failed pages trigger the fallback.
        String failingPath = uriData.getPath();
        // Uri.getPath() can return null, for example for an opaque URI. An empty string keeps the
        // endsWith checks from failing.
        if (failingPath == null) failingPath = "";
        // Example: a main-frame failure on "/img/logo.png" returns here, while a main-frame
        // failure on "/main.do" goes on to the fallback.
        if (!request.isForMainFrame() || failingPath.endsWith(".ico") || failingPath.endsWith(".png") || failingPath.endsWith(".js")
                || failingPath.endsWith(".gif") || failingPath.endsWith(".css") || failingPath.endsWith(".woff2")
                || failingPath.endsWith(".woff") || failingPath.endsWith(".mp4") || failingPath.endsWith(".svg")) {
            return;
        }
        LogUtil.log("failingUrl is ", failingUrl, "error2");
        // The construction page is loaded on the UI thread first. The error dialog is posted 10 ms
        // later on the main looper, so it opens after that load has been queued.
        activity.runOnUiThread(new WebLoadUrlRunnable(this));
        new Handler(Looper.getMainLooper()).postDelayed(new WebErrorDialogRunnable(this, errorCode, errorDescription), 10L);
    }

    /**
     * The pre-API-23 error callback does nothing, so on older devices failures give no fallback
     * page and no dialog.
     */
    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
