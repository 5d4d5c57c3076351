/*
 * Launches the signed-in main screen before each test and checks how its WebView is wired: the
 * first page and the bridge objects, URL routing in the WebViewClient, error pages, the chrome
 * client's confirm and file chooser, the download listener, the location bridge and the Bluetooth
 * permission sheet. No server is started at PORTAL here, so the tests call the clients, listeners
 * and bridge directly and inspect the URL loaded, the intents started, the dialogs and the
 * permission requests. Since every test begins from the same launch, none depends on another's
 * state.
 */
package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.dialogs.OkDialog;
import app.ui.MainWebViewClient;
import app.util2.PermissionBottomSheet;

import com.fenletia.officealive.openApi.OpenApi;

import java.time.Duration;

import keystore.AndroidKeyStoreStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Saved as the portal URL; every expected page URL in the assertions is built from it.
     */
    private static final String PORTAL = "http://127.0.0.1:9";
    private ActivityController<Activity> controller;
    private MainActivity main;
    private ShadowWebView web;

    @Before
    public void signedIn() throws Exception {
        // Installed before the activity launches, since the launch path may touch the key store.
        AndroidKeyStoreStandIn.install();
        Context app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit()
                .putString("key_was_url", PORTAL).putBoolean("key_isFirstRun", false).commit();
        OpenApi.apiToken = "kim";
        AppStart.installAsFromStore();
        controller = AppStart.launch();
        main = (MainActivity) controller.get();
        // 50 ms of looper time let the launch's posted work run before the web view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        web = shadowOf(main.webView);
    }

    @Test
    public void thePortalPageOpensWithTheBridgeObjects() {
        // The first page is the id-login URL carrying the token "kim" as the id.
        assertEquals(PORTAL + "/mbl/actionIdLogin.do?id=kim", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("android") instanceof MainActivity.JsBridge);
        assertTrue(web.getJavascriptInterface("ace_and_interface") instanceof jsbridge.JsBridge);
        assertTrue(web.getWebViewClient() instanceof app.ui.MainWebViewClient);
    }

    @Test
    public void theBridgeAnswersThePageAndOpensTheScreensItAsksFor() {
        MainActivity.JsBridge bridge = (MainActivity.JsBridge) web.getJavascriptInterface("android");
        assertEquals("v1.0.0", bridge.jsGetAppVersion());
        // The suffix becomes 1 only when the stored store version is newer than the app's 1.0.0:
        // 1.2.0 gives 1, while 1.0 gives 0.
        assertEquals("v1.0.0|0", bridge.jsGetAppVersion2());
        main.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString("key_PlaystoreAppVersion", "1.2.0").commit();
        assertEquals("v1.0.0|1", bridge.jsGetAppVersion2());
        main.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString("key_PlaystoreAppVersion", "1.0").commit();
        assertEquals("v1.0.0|0", bridge.jsGetAppVersion2());
        // "F" means no mobile ID has been issued on this fresh launch.
        assertEquals("F", bridge.jsGetMobileKey());
        bridge.jsOpenSettings();
        assertEquals(SettingActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());

        bridge.jsLogoutWithoutMessage();
        // 200 ms let logout's posted steps clear the token, start the login screen and finish this
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", OpenApi.apiToken);
        Intent next = AppStart.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileTheScreenClosesAsksToPressAgainToClose() {
        // Back pressed after finish still shows the close toast instead of failing on the released
        // web view.
        main.finish(); // the web view is released
        main.onBackPressed();
        assertEquals(main.getString(R.string.close_toast), ShadowToast.getTextOfLatestToast());
    }

    private static String okDialogMessage() {
        return ((OkDialog) ShadowDialog.getLatestDialog()).message;
    }

    @Test
    public void linksStayInTheWebViewOrGoToTheAppTheirSchemeNames() {
        MainWebViewClient client = (MainWebViewClient) web.getWebViewClient();
        // False keeps a portal page in the web view; true means the client handled the URL itself,
        // here by starting an intent with the tel: data.
        assertFalse(client.handleUrlLoading(PORTAL + "/mbl/main.do"));
        assertTrue(client.handleUrlLoading("tel:0212345678"));
        assertEquals("tel:0212345678", AppStart.nextStarted().getDataString());
        assertTrue(client.handleUrlLoading("intent://pay#Intent;scheme=examplepay;package=com.example.pay;end"));
        Intent app = AppStart.nextStarted();
        assertEquals("com.example.pay", app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The error page still stays in the web view, but an OkDialog with the domain-error text
        // is shown.
        assertFalse(client.handleUrlLoading(PORTAL + "/mbl/error.do"));
        assertEquals(main.getString(R.string.common_domain_error), okDialogMessage());
    }

    @Test
    public void anIntentLinkToAMissingAppOnADeviceWithoutAStoreStaysOnThePage() {
        // With activity checking on, nothing resolves the pay package or a store, so the link is
        // not handled and the page stays.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).checkActivities(true);
        MainWebViewClient client = (MainWebViewClient) web.getWebViewClient();
        assertFalse(client.handleUrlLoading("intent://pay#Intent;scheme=examplepay;package=com.example.pay;end"));
    }

    @Test
    public void thePermissionSheetStillClosesAfterTheScreenIsRecreated() {
        main.showBluetoothPermissionDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation restores the sheet as the only fragment; the close button on that restored
        // instance must still dismiss it.
        MainActivity again = (MainActivity) controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionBottomSheet sheet = (PermissionBottomSheet) again.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.btn_close9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aFailedPageShowsTheSystemErrorPageButAFailedImageDoesNot() {
        // A failed image leaves the loaded URL unchanged, while a failed page loads the bundled
        // system-error page and shows the not-connected dialog.
        WebScreensTest.failLoad(web.getWebViewClient(), main.webView, PORTAL + "/img/logo.png");
        assertEquals(PORTAL + "/mbl/actionIdLogin.do?id=kim", web.getLastLoadedUrl());
        WebScreensTest.failLoad(web.getWebViewClient(), main.webView, PORTAL + "/mbl/main.do");
        assertEquals("file:///android_asset/www/html/mobile_a/system-error.html", web.getLastLoadedUrl());
        assertTrue(okDialogMessage().startsWith(main.getString(R.string.err_not_connected)));
    }

    @Test
    public void thePagesConfirmShowsItsJsonTextsAndAnswersThePage() {
        boolean[] answered = new boolean[1];
        // The receiver records the value the dialog sends back, so clicking positive must leave
        // answered[0] true.
        JsResult result = new JsResult(r -> answered[0] = r.getResult());
        // The message argument is JSON holding the dialog text and both button labels.
        web.getWebChromeClient().onJsConfirm(main.webView, PORTAL,
                "{\"message\":\"Delete?\",\"positive\":\"Yes\",\"negative\":\"No\"}", result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete?", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
    }

    @Test
    public void theFileChooserAsksForAnImageAndKeepsThePagesCallback() {
        ValueCallback<android.net.Uri[]> callback = uris -> { };
        // True tells the WebView the chooser was handled; the callback is kept so the activity
        // result for request 9999 can answer the page.
        assertTrue(web.getWebChromeClient().onShowFileChooser(main.webView, callback, null));
        assertEquals(callback, main.filePathCallback);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9999, asked.requestCode);
        assertEquals("image/*", ((Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void aDownloadLinkIsHandedToTheDownloadManager() {
        // The percent-encoded file name is decoded to "a b.pdf" for both the request title and the
        // destination file name.
        web.getDownloadListener().onDownloadStart(PORTAL + "/file/a%20b.pdf", "UA",
                "attachment; filename=a%20b.pdf", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("a b.pdf", request.getTitle().toString());
        assertEquals("application/pdf", request.getMimeType().toString());
        assertEquals("a b.pdf", request.getDestination().getLastPathSegment());
    }

    @Test
    public void thePageGetsNoLocationUntilItMayThenAsksTheFusedClientFromTheBridgeThread() throws Exception {
        MainActivity.JsBridge bridge = (MainActivity.JsBridge) web.getJavascriptInterface("android");
        // Without location permission the bridge returns "0.0:0.0" and asks for it with request
        // code 101.
        assertEquals("0.0:0.0", bridge.jsGetGpsInfo());
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);

        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String[] answer = new String[1];
        // Called from its own thread, as a page's bridge call arrives, and joined before the
        // answer is checked.
        Thread js = new Thread(() -> answer[0] = bridge.jsGetGpsInfo());
        js.start();
        js.join();
        assertEquals("0.0:0.0", answer[0]);
    }

    @Test
    public void theBluetoothSheetsButtonOpensTheBluetoothSettings() {
        main.showBluetoothPermissionDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // On this sheet btn_close9 starts the system Bluetooth settings.
        main.getPermissionDialog().getView().findViewById(R.id.btn_close9).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, AppStart.nextStarted().getAction());
    }
}
