package app.login

import com.kakao.sdk.auth.model.AccessTokenResponse
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import retrofit2.HttpException
import retrofit2.Response

class TokenCallback(private val callback: (OAuthToken?, Throwable?) -> Unit, private val service: AuthTokenService) : jb.d_2<AccessTokenResponse> {
    override fun a(call: jb.b_2<AccessTokenResponse>, response: Response<AccessTokenResponse>) {
        // Only successful responses are read. The token is saved before the caller hears of it. A
        // success without a body is reported as a ClientError.
        if (response.a.l()) {
            val body = response.a_5
            if (body != null) {
                val token = OAuthToken.Companion.a(body, null)
                service.tokenManagerProvider.tokenManager.saveToken(token)
                callback(token, null)
                return
            } else {
                callback(null, ClientError(ClientErrorCause.Unknown, "No body"))
                return
            }
        }
        // Every non-success status ends here, mapped through AuthErrorMapper.
        callback(null, AuthTokenService.AuthErrorMapper.toAuthError(HttpException(response)))
    }

    override fun b(call: jb.b_2<AccessTokenResponse>, t: Throwable) {
        callback(null, t)
    }
}
