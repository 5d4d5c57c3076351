package com.fenletia.officealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.fenletia.officealive.openApi.OpenApi;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String PORTAL = "http://127.0.0.1:9";
    private MainActivity main;
    private ShadowWebView web;

    @Before
    public void signedIn() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        app.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit()
                .putString("key_was_url", PORTAL).putBoolean("key_isFirstRun", false).commit();
        OpenApi.apiToken = "kim";
        AppStart.installAsFromStore();
        main = (MainActivity) AppStart.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        web = shadowOf(main.webView);
    }

    @Test
    public void thePortalPageOpensWithTheBridgeObjects() {
        assertEquals(PORTAL + "/mbl/actionIdLogin.do?id=kim", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("android") instanceof MainActivity.JsBridge);
        assertTrue(web.getJavascriptInterface("ace_and_interface") instanceof jsbridge.JsBridge);
        assertTrue(web.getWebViewClient() instanceof app.ui.MainWebViewClient);
    }

    @Test
    public void theBridgeAnswersThePageAndOpensTheScreensItAsksFor() {
        MainActivity.JsBridge bridge = (MainActivity.JsBridge) web.getJavascriptInterface("android");
        assertEquals("v1.0.0", bridge.jsGetAppVersion());
        assertEquals("v1.0.0|0", bridge.jsGetAppVersion2());
        main.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString("key_PlaystoreAppVersion", "1.2.0").commit();
        assertEquals("v1.0.0|1", bridge.jsGetAppVersion2());
        assertEquals("F", bridge.jsGetMobileKey());
        bridge.jsOpenSettings();
        assertEquals(SettingActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());

        bridge.jsLogoutWithoutMessage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", OpenApi.apiToken);
        Intent next = AppStart.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
