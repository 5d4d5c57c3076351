package app.login

import auth.JsonParser
import com.fenletia.officealive.my.MyApplication
import com.google.gson.Gson
import com.kakao.sdk.auth.model.OAuthToken
import securestorage.SecureStorageManager

/** The Kakao token, kept in map and in the app's saved-login store, which a later process loads it from. */
class TokenCache : TokenStore {
    @JvmField val map = java.util.concurrent.ConcurrentHashMap<String, OAuthToken>()
    private val storage get() = SecureStorageManager.getInstance(MyApplication.appContext)

    override fun loadToken(): OAuthToken? =
        map[KEY] ?: storage.read(KEY)?.let { JsonParser.fromJson(String(it), OAuthToken::class.java) }

    override fun saveToken(oAuthToken: OAuthToken) {
        storage.put(KEY, Gson().toJson(oAuthToken).toByteArray())
        map[KEY] = oAuthToken
    }

    override fun clear() {
        storage.remove(KEY)
        map.clear()
    }

    private companion object {
        const val KEY = "token"
    }
}
