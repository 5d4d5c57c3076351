/*
 * Handles a logout result by clearing the owning ApiManager's cache and then passing the
 * throwable, which may be null, to the logger function.
 */
package app.user;

import app.functions.Function1;

import kotlin.Unit;

import app.ui.LogoutResultLogger;

public final class LogoutCallback extends callbacks.CipherHelper {

    public final Function1<Throwable, Unit> onError;
    public final ApiManager owner;

    @Override
    public final void onResult(Object result, Throwable th) {
        Unit data = (Unit) result;
        // The cache is cleared before the error is reported, whether or not the call failed.
        this.owner.cache.clear();
        this.onError.invoke(th);
    }

    public LogoutCallback(ApiManager apiManager, LogoutResultLogger resultLogger) {
        this.owner = apiManager;
        this.onError = resultLogger;
    }
}
