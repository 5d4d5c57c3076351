package app.user

import android.content.Context
import app.login.AuthClient
import app.login.KakaoLoginLauncher
import app.login.StringChecks
import app.login.TokenCache
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import network.ApiFactory
import okhttp3.OkHttpClient

/**
 * Kakao user client: login (sign-in page code, then token) and the user API (KakaoSdk.hosts.kapi),
 * which sends the stored token.
 */
class ApiManager {
    @JvmField val cache: TokenCache = StringChecks.instance.value.tokenManager

    @JvmField val userApi: UserApi = ApiFactory.withClient(
        "${KakaoSdk.hosts.scheme}://${KakaoSdk.hosts.kapi}/",
        OkHttpClient.Builder().addInterceptor { chain ->
            val token = cache.loadToken()
            val request = chain.request()
            chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer " + token.accessToken).build())
        }.build()
    ).create(UserApi::class.java)

    companion object {
        private val manager by lazy { ApiManager() }

        @JvmStatic
        fun getInstance() = manager

        /** The tree holds no KakaoTalk handshake: this takes the same sign-in page path as the account login. */
        @JvmStatic
        fun loginWithKakaoTalkApp(context: Context, callback: (OAuthToken?, Throwable?) -> Any?) =
            loginWithKakaoAccount(context, callback)

        /** Opens the sign-in page; its code is exchanged for a token, which is stored and given to callback. */
        @JvmStatic
        fun loginWithKakaoAccount(context: Context, callback: (OAuthToken?, Throwable?) -> Any?) {
            val codeVerifier = KakaoLoginLauncher.generateCodeVerifier()
            KakaoLoginLauncher.instance.value.authorize(context, codeVerifier = codeVerifier) { code, error ->
                if (code == null) callback(null, error)
                else AuthClient.instance.value.requestAccessToken(code, codeVerifier) { token, e -> callback(token, e) }
            }
        }
    }
}
