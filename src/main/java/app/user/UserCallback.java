/*
 * Casts each untyped result to User and passes it, with the throwable, to the wrapped two-argument
 * callback.
 */
package app.user;

import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class UserCallback extends callbacks.CipherHelper {

    public final Function2<User, Throwable, Unit> callback;

    @Override
    public final void onResult(Object result, Throwable th) {
        // A non-User result throws ClassCastException before the callback is invoked.
        User user = (User) result;
        this.callback.invoke(user, th);
    }

    public UserCallback(Function2<User, Throwable, Unit> userInfoCallback) {
        this.callback = userInfoCallback;
    }
}
