package com.selbevia.origo.sso.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.selbevia.origo.api.internal.OrigoSSOErrorCode;
import com.selbevia.origo.sso.listener.AuthorizationRequestListener;
import com.selbevia.origo.sso.response.AuthResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserAuthActivityTest {
    static final class Listener implements AuthorizationRequestListener {
        AuthResponse failure;

        public void onAuthorizationSuccess() {
        }

        public void onAuthorizationFailed(AuthResponse response) {
            failure = response;
        }
    }

    @Test
    public void browserRedirectWithoutAnswerFailsTheSignOn() {
        // the browser's redirect back (the package name as scheme) reaches the sign-on activity
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("com.fenletia.officealive://signon"));
        ResolveInfo target = ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(redirect, 0);
        assertEquals(BrowserAuthActivity.class.getName(), target.activityInfo.name);

        BrowserAuthActivity activity = Robolectric.buildActivity(BrowserAuthActivity.class).get();
        Listener listener = new Listener();
        activity.setAuthListener(listener);
        activity.onNewIntent(redirect);
        assertEquals(OrigoSSOErrorCode.UNKNOWN_ERROR, listener.failure.getErrorCode());
        assertTrue(activity.isFinishing());
    }
}
