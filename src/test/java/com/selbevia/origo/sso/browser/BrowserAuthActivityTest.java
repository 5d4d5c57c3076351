/*
 * Tests the browser sign-on screen under Robolectric. signOn starts the SDK's authorization
 * request with a recording listener and builds the screen from the intent that request starts.
 * When asked, it also registers a fake browser activity and custom tabs service before creating
 * the screen. redirect and redirectWith build the intent the browser would send back. The tests
 * deliver it with newIntent and check the listener's success or error code and that the screen
 * finishes.
 */
package com.selbevia.origo.sso.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.fenletia.officealive.my.MyApplication;
import com.selbevia.origo.OrigoLorvoTorImpl;
import com.selbevia.origo.api.internal.OrigoSSOErrorCode;
import com.selbevia.origo.sso.listener.AuthorizationRequestListener;
import com.selbevia.origo.sso.response.AuthResponse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import keystore.AndroidKeyStoreStandIn;
import pass.create.PassRequestClient;

@RunWith(RobolectricTestRunner.class)
public class BrowserAuthActivityTest {
    private final MyApplication app = ApplicationProvider.getApplicationContext();

    /**
     * Keeps only the latest result. The same listener is reused across several attempts, so each
     * check reads the most recent failure.
     */
    static final class Listener implements AuthorizationRequestListener {
        boolean success;
        AuthResponse failure;

        public void onAuthorizationSuccess() {
            success = true;
        }

        public void onAuthorizationFailed(AuthResponse response) {
            failure = response;
        }
    }

    /**
     * Calls the screen's string decoder and returns what it writes into the one-element output
     * array. The result serves as the fake browser's intent filter action.
     */
    private static String decoded(boolean reverse, int length, int offset, int rotation) {
        Object[] out = new Object[1];
        BrowserAuthActivity.decodeRotated(reverse, length, "", offset, rotation, out);
        return (String) out[0];
    }

    /** The SDK's sign-on request; with a browser that offers custom tabs, the screen opens it. */
    private ActivityController<BrowserAuthActivity> signOn(Listener listener, boolean browser) {
        AndroidKeyStoreStandIn.install();
        // Clears earlier started intents so the next one read is the one from this request.
        shadowOf(app).clearNextStartedActivities();
        ((OrigoLorvoTorImpl) app.lorvoTor).authorizationRequest(listener);
        ActivityController<BrowserAuthActivity> screen =
                Robolectric.buildActivity(BrowserAuthActivity.class, shadowOf(app).getNextStartedActivity());
        if (browser) {
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            ComponentName activity = new ComponentName("org.example.browser", "org.example.browser.Browser");
            // Registers a browser activity and a service that answers the screen's service action.
            // Without them, the sign-on fails with BROWSER_APP_NOT_SUPPORTED, as the second test
            // checks.
            pm.addActivityIfNotPresent(activity);
            IntentFilter view = new IntentFilter(decoded(true, 26, 244, 6));
            view.addDataScheme(""); // the sign-on page's address is a hidden string: its token has no scheme
            pm.addIntentFilterForActivity(activity, view);
            ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
            pm.addServiceIfNotPresent(tabs);
            pm.addIntentFilterForService(tabs, new IntentFilter(screen.get().getServiceAction()));
        }
        // The screen is created only after the package manager setup, so it sees the fake browser,
        // or sees none.
        return screen.create();
    }

    /** The browser's redirect back (the package name as scheme) with the sign-on's token for [payload]. */
    private static Intent redirect(String payload) {
        // Encodes the payload as standard Base64 of its UTF-8 bytes to form the token's middle
        // part.
        return redirectWith(Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
    }

    /** The same redirect with the token's middle part (the Base64 of its payload) as given. */
    private static Intent redirectWith(String part) {
        Object[] out = new Object[1];
        BrowserAuthActivity.decodeKeyed((char) (1 - Long.signum(android.os.Process.getElapsedCpuTime())), "", "", -928329740, out);
        // The first decoded string is the name of the query parameter that carries the token.
        String parameter = (String) out[0];
        BrowserAuthActivity.decodeKeyed((char) 9222, "", "", -1467421890, out);
        // The second decoded string is the separator placed between the token's three parts.
        String token = "header" + out[0] + part + out[0] + "sig";
        // The package name is the scheme. The token is URL-encoded so its separators survive as a
        // single query value.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("com.fenletia.officealive://signon?" + parameter + "=" + Uri.encode(token)));
    }

    @Test
    public void signOnOpensTheBrowserAndItsRedirectSignsTheUserOn() {
        Listener listener = new Listener();
        ActivityController<BrowserAuthActivity> screen = signOn(listener, true);
        Intent tab = shadowOf(app).getNextStartedActivity();
        // The opened tab's data must equal the address the pass request client cached for this
        // sign-on.
        assertEquals(PassRequestClient.SharedState.Companion.getPairCache().getSecond(), tab.getDataString());

        Intent redirect = redirect("{\"passport\":{\"userId\":\"kim\",\"organizations\":[\"HQ\"]}}");
        assertEquals(BrowserAuthActivity.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        screen.newIntent(redirect);
        // A passport with a user id and at least one organization reports success.
        assertTrue(listener.success);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void signOnFailsWithoutBrowserAnswerOrOrganisation() {
        Listener listener = new Listener();
        signOn(listener, false);
        // Without the browser setup, the failure is reported during creation, with no redirect
        // involved.
        assertEquals(OrigoSSOErrorCode.BROWSER_APP_NOT_SUPPORTED, listener.failure.getErrorCode());

        // A redirect with no query parameter ends in UNKNOWN_ERROR.
        signOn(listener, true).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.fenletia.officealive://signon")));
        assertEquals(OrigoSSOErrorCode.UNKNOWN_ERROR, listener.failure.getErrorCode());

        // An empty organizations list gives ORGANIZATION_NOT_FOUND.
        signOn(listener, true).newIntent(redirect("{\"passport\":{\"userId\":\"kim\",\"organizations\":[]}}"));
        assertEquals(OrigoSSOErrorCode.ORGANIZATION_NOT_FOUND, listener.failure.getErrorCode());

        // a token whose payload is not Base64, or not JSON, fails the sign-on, and the screen closes
        ActivityController<BrowserAuthActivity> screen = signOn(listener, true).newIntent(redirectWith("abcde"));
        assertEquals(OrigoSSOErrorCode.UNKNOWN_ERROR, listener.failure.getErrorCode());
        assertTrue(screen.get().isFinishing());
        // Cleared so that the next check cannot pass on the failure left from the previous
        // attempt.
        listener.failure = null;
        signOn(listener, true).newIntent(redirect("<html>"));
        assertEquals(OrigoSSOErrorCode.UNKNOWN_ERROR, listener.failure.getErrorCode());
    }
}
