/*
 * Declares one coroutine-style call that delivers an AuthorizationResponse through the supplied
 * Continuation; the nullable Object return follows Kotlin's suspend convention.
 */
package app.logging;

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AuthorizationProvider {
    @Nullable
    public Object fetchAuthorization(@NotNull Continuation<? super AuthorizationResponse> continuation);
}
