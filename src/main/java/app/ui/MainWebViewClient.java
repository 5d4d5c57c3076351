/*
 * WebViewClient for MainActivity's WebView. Both shouldOverrideUrlLoading overloads route to
 * handleUrlLoading. That method leaves http and https pages to the WebView, hands intent: and
 * other schemes to external apps, and shows a domain-error dialog for URLs containing error.do. A
 * failed main-frame load, unless it ends in a listed asset extension, swaps in the bundled
 * system-error page and then shows a not-connected dialog. onPageFinished consumes the activity's
 * reloadPending flag and persists cookies.
 */
package app.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dialogs.OkDialog;
import com.fenletia.officealive.MainActivity;
import com.fenletia.officealive.R;
import logging.AppLogger;

import java.net.URISyntaxException;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri currentUri = request.getUrl();
        String url = currentUri.toString();
        return handleUrlLoading(url);
    }

    // below Nougat deprecated..
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrlLoading(url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Pre-M error overload, left empty, so nothing is logged or shown from it.
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        android.net.Uri requestUrl = request.getUrl();
        String errorInfo2 = error.toString();
        AppLogger.log("error", "ReceivedError on WebView. ERROR  is " + errorInfo2);
        int errorCode = error.getErrorCode();
        String description = error.getDescription().toString();
        String failingUrl = request.getUrl().toString();
        AppLogger.log("error", "ReceivedError on WebView. ERROR CODE is " + errorCode);
        AppLogger.log("error", "description is " + description);
        AppLogger.log("error", "failingUrl is " + failingUrl);


        String failingPath = requestUrl.getPath();
        if (failingPath == null) failingPath = "";
        // Starts from whether the failure is for the main frame. A path ending in any listed
        // extension, for example "/files/clip.mp4", clears the flag even then, so such a load
        // never replaces the page.
        boolean bOverride = request.isForMainFrame();
        if (failingPath.endsWith(".ico")) bOverride = false;
        if (failingPath.endsWith(".png")) bOverride = false;
        if (failingPath.endsWith(".js")) bOverride = false;
        if (failingPath.endsWith(".gif")) bOverride = false;
        if (failingPath.endsWith(".css")) bOverride = false;
        if (failingPath.endsWith(".woff2")) bOverride = false;
        if (failingPath.endsWith(".woff")) bOverride = false;
        if (failingPath.endsWith(".mp4")) bOverride = false;
        if (failingPath.endsWith(".svg")) bOverride = false;

        // The error page is loaded first on the UI thread. The not-connected dialog is posted 10
        // ms later on the main looper, so it comes after that load has started.
        if (bOverride) {
            activity.runOnUiThread(new ShowErrorPageTask(this));
            new Handler(Looper.getMainLooper()).postDelayed(new ShowNotConnectedMessage(this, errorCode, description), 10);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // reloadPending is consumed once. Clearing history when the next page finishes stops back
        // navigation from reaching pages loaded before it.
        if (activity.reloadPending) {
            activity.reloadPending = false;
            view.clearHistory();
        }
        // Writes cookies to persistent storage after every finished page, so the session survives
        // the process ending.
        CookieManager.getInstance().flush();
    }

    /**
     * Returns true when the URL was handed to another app and the WebView must not load it.
     * Returns false when the WebView should load it itself or no app could take it.
     */
    public final boolean handleUrlLoading(String url2) {
        if (url2 == null) {
            return false;
        }

        String url = url2;
        AppLogger.log("MainActivity", "webView setWebViewClient shouldOverrideUrlLoading N: " + url);
        // This check runs before the scheme test, so a web URL containing error.do shows the
        // dialog and is still loaded, because false is returned.
        if (url.contains("error.do")) {
            String msg = activity.getString(R.string.common_domain_error);
            String title = activity.getString(R.string.app_name);
            OkDialog dialog = new OkDialog(activity);
            DismissAndExitClickListener buttonListener = new DismissAndExitClickListener(activity, dialog);
            dialog.setOnKeyListener(new MainBackKeyListener(activity, dialog));
            dialog.message = msg;
            dialog.buttonListener = buttonListener;
            dialog.show();
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        if (url.startsWith("intent")) {
            Intent intent = null;
            try {
                // Uses the intent: URI format. A malformed URI returns false.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector make the intent resolve
                // only to activities that accept browsable links. Masking out the read, write and
                // persistable grant flags stops the link from passing URI permissions on.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return false;
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                String pkgName = intent.getPackage();
                if (pkgName != null) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pkgName)));
                        return true;
                    } catch (ActivityNotFoundException e2) {
                        return false;
                    }
                }
                return false;
            }
        }
        // Any other scheme, such as tel: or mailto:, goes out as a plain ACTION_VIEW intent. Any
        // exception returns false.
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }
}
