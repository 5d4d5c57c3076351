/*
 * Exchanges an authorization code for an OAuth token through the shared AuthTokenService.
 * TokenCallback receives the asynchronous result, saves the token and reports it. A single lazily
 * created instance is exposed through the companion.
 */
package app.login

import com.kakao.sdk.auth.model.OAuthToken

class AuthClient {
    val service: AuthTokenService

    init {
        val instance2 = AuthTokenService.instance
        val service2 = instance2.value
        // The token manager provider is resolved as well, only the service is kept
        StringChecks.instance.value
        service = service2
    }

    fun requestAccessToken(code: String, codeVerifier: String?, callback: (OAuthToken?, Throwable?) -> Unit) {
        val manager = service
        // The call is enqueued, so the callback runs later on Retrofit's callback thread. A null
        // codeVerifier is passed through as is.
        manager.authApi.requestToken(manager.applicationInfo.appKey, manager.contextInfo.keyHash, code,
            manager.applicationInfo.redirectUri, codeVerifier, manager.approvalType.value,
            "authorization_code").enqueue(TokenCallback(callback, manager))
    }

    companion object {
        val instance: Lazy<AuthClient> = lazy { AuthClient() }
    }
}
