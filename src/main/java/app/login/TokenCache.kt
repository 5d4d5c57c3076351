package app.login

import com.kakao.sdk.auth.model.OAuthToken

/** The Kakao token, kept in memory; the logout empties map. */
class TokenCache : TokenStore {
    @JvmField val map = java.util.concurrent.ConcurrentHashMap<String, OAuthToken>()

    override fun loadToken(): OAuthToken? = map[KEY]

    override fun saveToken(oAuthToken: OAuthToken) {
        map[KEY] = oAuthToken
    }

    override fun clear() = map.clear()

    private companion object {
        const val KEY = "token"
    }
}
