/*
 * Kotlin two-argument callback used on the login screen. It logs the throwable in the second
 * argument, if there is one. It then always calls requestKakaoUser, so a failure does not stop
 * that request. It returns null as its result.
 */
package app.ui;

import android.util.Log;

import com.fenletia.officealive.LoginActivity;

import kotlin.jvm.functions.Function2;

public final class LoginCallback implements Function2 {
    public final LoginActivity activity;
    public LoginCallback(LoginActivity activity) { this.activity = activity; }
    @Override public Object invoke(Object arg1, Object arg2) {
        Throwable error = (Throwable) arg2;
        if (error != null)
            Log.e("LoginActivity", "invoke: " + error.getLocalizedMessage());
        activity.requestKakaoUser();
        return null;
    }
}
