/*
 * WebView client for WebActivity2 that decides where each navigation goes and how load failures
 * are shown. Both shouldOverrideUrlLoading variants route to handleUrl. handleUrl keeps http(s)
 * pages in the WebView and shows a closing dialog for URLs containing "error.do". It launches
 * intent URLs, falling back to their store page, and hands other schemes to external apps.
 * Main-frame errors on non-asset paths switch to an error page and then show an error dialog.
 * onPageFinished clears the history once after a reload flagged through pageStarted.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialogs.OkDialog;
import logging.AppLogger;
import com.fenletia.officealive.R;
import com.fenletia.officealive.WebActivity2;

import java.net.URISyntaxException;

public final class WebActivityViewClient extends WebViewClient {
    public final WebActivity2 activity;
    public WebActivityViewClient(WebActivity2 activity) {
        this.activity = activity;
    }
    /**
     * Entry point on API 24 and later; returning true means the URL was handled outside the
     * WebView.
     */
    @TargetApi(24)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        final String url = uri.toString();
        return handleUrl(url);
    }
    @TargetApi(23)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Uri uri = request.getUrl();
        int errorCode = error.getErrorCode();
        String description = error.getDescription().toString();
        String failingUrl = uri.toString();
        AppLogger.log("error", "ReceivedError on WebView. ERROR  is " + error);
        AppLogger.log("error", "ReceivedError on WebView. ERROR CODE is " + errorCode);
        AppLogger.log("error", "description is " + description);
        AppLogger.log("error", "failingUrl is " + failingUrl);
        // Only main-frame failures change what the user sees; subresource failures stop after
        // logging.
        if (!request.isForMainFrame()) {
            return;
        }
        // Failed static assets such as icons, images, scripts, styles, fonts and video are only
        // logged. Matching is by the path's ending, so a page such as "/list.jsp" is not one.
        String failingPath = uri.getPath();
        if (failingPath == null) failingPath = "";
        if (failingPath.endsWith(".ico") ||
                failingPath.endsWith(".png") ||
                failingPath.endsWith(".js") ||
                failingPath.endsWith(".gif") ||
                failingPath.endsWith(".css") ||
                failingPath.endsWith(".woff2") ||
                failingPath.endsWith(".woff") ||
                failingPath.endsWith(".mp4") ||
                failingPath.endsWith(".svg")) {
            return;
        }

        // onReceivedError runs on the UI thread, so runOnUiThread executes the error-page task at
        // once. The dialog task is posted 10 ms later on the main looper and therefore runs after
        // it.
        activity.runOnUiThread(new SystemErrorPageTask(this));


        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ErrorDialogTask(this, errorCode, description), 10);

    }
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        AppLogger.log("error", "old ReceivedError on WebView. ERROR CODE is " + errorCode);
        AppLogger.log("error", "old description is " + description);
        AppLogger.log("error", "old failingUrl is " + failingUrl);
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLogger.log("WebActivity2", "webView shouldOverrideUrlLoading: " + url);
        return handleUrl(url);
    }
    /**
     * Returns false to let the WebView load the URL itself, and true when an external activity
     * took it. Checks run in order: null, "error.do" anywhere in the URL, an http or https prefix,
     * an "intent" prefix, and then any other scheme.
     */
    public final boolean handleUrl(String url) {
        LogUtil.log("webView shouldOverrideUrlLoading2: ", url, "WebActivity2");

        if(url == null)
            return false;
        AppLogger.log("WebActivity2", "webView setWebViewClient shouldOverrideUrlLoading N: " + url);
        if(url.contains("error.do")) {
            OkDialog okDialog = new OkDialog(activity);
            String message = activity.getString(R.string.common_domain_error);
            String title = activity.getString(R.string.app_name);

            CloseWebActivityClickListener listener = new CloseWebActivityClickListener(activity, okDialog);
            DialogInterface.OnKeyListener onKeyListener = new WebBackKeyListener(activity, okDialog);
            okDialog.setOnKeyListener(onKeyListener);
            okDialog.message = message;
            okDialog.buttonListener = listener;
            okDialog.show();
            return false;
        }
        if(url.startsWith("http://") || url.startsWith("https://")) {
            // Load normal URLs in the WebView itself
            return false;
        }
        if(url.startsWith("intent")) {
            // Use the parseUri method to process the URL
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return false;
            }
            // Only let the page reach activities that accept browsable links
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and the selector makes the system resolve the intent by its
            // action, data and categories, so the page cannot target a specific activity by name.
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                // Package not installed, load from Market instead
                String packageName = intent.getPackage();
                // When the intent names no package there is no store page to open, and the method
                // falls through to return false.
                if (packageName != null) {
                    try {
                        activity.startActivity(
                                new Intent(
                                        "android.intent.action.VIEW",
                                        Uri.parse("market://details?id=" + packageName)
                                )
                        );
                        return true;
                    } catch (ActivityNotFoundException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // Reached when no app handles the intent and no store page can be opened. The WebView is then
            // left to handle the URL.
            return false;

        }
        // Hand other schemes to an external app using ACTION_VIEW
        try {
            // Example: "tel:123" opens through ACTION_VIEW. If no app accepts the URL, the
            // exception is printed and false lets the WebView try it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch(Exception e) { e.printStackTrace(); }
        return false;
    }
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.log("onPageStarted: ", url, "WebActivity2");
    }
    @Override
    public final void onPageFinished(WebView view, String url) {
        LogUtil.log("onPageFinished: ", url, "WebActivity2");
        super.onPageFinished(view, url);
        // pageStarted is set by ReloadWebViewTask. Clearing history once the reloaded page has
        // finished removes entries the clearHistory call at reload time could not yet drop, and
        // resetting the flag keeps the history of later pages.
        if (activity.pageStarted) {
            activity.pageStarted = false;
            view.clearHistory();
        }
    }
}
