/*
 * Tests the three web screens under Robolectric. Each screen loads the url extra it is opened
 * with. The sign-up screen reloads, falls back to a construction page and closes. The payment
 * screen returns its reload URL. Screens are opened through AppStart. Their JavaScript bridges are
 * taken from the shadow WebView under the name android and called directly, and page failures are
 * delivered by calling the screen's WebViewClient by hand.
 */
package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * A loopback address on port 9. The shadow WebView only records loads, so nothing is fetched.
     */
    private static final String PAGE = "http://127.0.0.1:9/mbl/joinMember.do";

    private static Activity open(Class<?> screen, String url) {
        Context ctx = ApplicationProvider.getApplicationContext();
        return AppStart.start(new Intent(ctx, screen).putExtra("url", url)).get();
    }

    private static void idle() {
        // Fifty milliseconds of main-looper time lets the work posted by the bridge or error
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A main-frame load of the given URL that failed, as the WebView reports it. */
    static void failLoad(WebViewClient client, WebView view, String url) {
        // The request reports a main-frame GET with no gesture or redirect, so the client treats
        // it as the page's own load failing.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // A connection-refused error is handed straight to the client, and idle then runs whatever
        // the client posts.
        client.onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        idle();
    }

    @Test
    public void eachWebScreenLoadsTheUrlItIsOpenedWith() throws Exception {
        for (Class<?> screen : new Class<?>[] {WebActivity.class, WebActivity2.class, WebActivity3.class}) {
            Activity a = open(screen, PAGE);
            // The field is read by reflection because the three classes share no declared type.
            // getField requires the field to be public.
            WebView web = (WebView) screen.getField("webView").get(a);
            // The class name is the assertion message, so a failure names the screen that loaded
            // the wrong URL.
            assertEquals(screen.getSimpleName(), PAGE, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void theSignUpPageReloadsFallsBackToTheConstructionPageAndClosesOnBack() {
        WebActivity3 a = (WebActivity3) open(WebActivity3.class, PAGE);
        ShadowWebView web = shadowOf(a.webView);
        WebActivity3.JsBridge bridge = (WebActivity3.JsBridge) web.getJavascriptInterface("android");
        // Loading another page first shows that jsReload returns to the opening URL, not to the
        // current one.
        a.webView.loadUrl("http://127.0.0.1:9/other.do");
        bridge.jsReload();
        idle();
        assertEquals(PAGE, web.getLastLoadedUrl());

        failLoad(web.getWebViewClient(), a.webView, PAGE);
        // After the failed load, the screen loads its construction page and shows a dialog.
        assertEquals(a.constructionPageUrl, web.getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        a.onBackPressed(); // a second back press while it closes: the web view is gone already
    }

    @Test
    public void thePaymentPageHandsTheReloadUrlBackOnClose() {
        WebActivity a = (WebActivity) open(WebActivity.class, PAGE);
        WebActivity.JsBridge bridge = (WebActivity.JsBridge) shadowOf(a.webView).getJavascriptInterface("android");
        // The bridge's argument becomes the url_reload extra of a RESULT_OK result, and the screen
        // finishes.
        bridge.jsClose("/mbl/main.do");
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("/mbl/main.do", shadowOf(a).getResultIntent().getStringExtra("url_reload"));
    }
}
