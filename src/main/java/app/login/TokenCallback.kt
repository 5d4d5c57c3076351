/*
 * Handles the response to AuthClient's code exchange. A successful body becomes an OAuthToken,
 * which is saved through the service's token manager before the callback gets it. A success
 * without a body gives an Unknown ClientError. HTTP errors go through AuthErrorMapper, and network
 * failures pass through unchanged.
 */
package app.login

import com.kakao.sdk.auth.model.AccessTokenResponse
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import retrofit2.HttpException
import retrofit2.Response

class TokenCallback(private val callback: (OAuthToken?, Throwable?) -> Unit, private val service: AuthTokenService) : retrofit2.Callback<AccessTokenResponse> {
    override fun onResponse(call: retrofit2.Call<AccessTokenResponse>, response: Response<AccessTokenResponse>) {
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                val token = OAuthToken.Companion.fromResponse(body, null)
                // Saving comes first, so the stored token is already in place when the caller is
                // notified.
                service.tokenManagerProvider.tokenManager.saveToken(token)
                callback(token, null)
                return
            } else {
                callback(null, ClientError(ClientErrorCause.Unknown, "No body"))
                return
            }
        }
        // This is reached only for non-2xx responses, since every successful case returns above.
        callback(null, AuthTokenService.AuthErrorMapper.toAuthError(HttpException(response)))
    }

    override fun onFailure(call: retrofit2.Call<AccessTokenResponse>, t: Throwable) {
        callback(null, t)
    }
}
