/*
 * Forwards an untyped API result to a callback that takes an AccessTokenInfo and a throwable,
 * casting the result first.
 */
package app.user;

import com.kakao.sdk.user.AppLifecycleObserver;
import com.kakao.sdk.user.model.AccessTokenInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AccessTokenInfoCallback extends callbacks.CipherHelper {

    public final Function2<AccessTokenInfo, Throwable, Unit> callback;

    @Override
    public final void onResult(Object result, Throwable th) {
        // A null result casts to null; any other type throws ClassCastException before the
        // callback runs.
        AccessTokenInfo accessTokenInfo = (AccessTokenInfo) result;
        this.callback.invoke(accessTokenInfo, th);
    }

    public AccessTokenInfoCallback(AppLifecycleObserver.b callback) {
        this.callback = callback;
    }
}
