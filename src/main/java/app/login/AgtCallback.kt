/*
 * Turns a Retrofit agt response into a two-argument lambda call. A present body yields its agt
 * with no error, and a missing body or a transport failure yields null with an error.
 */
package app.login

import com.kakao.sdk.auth.model.AgtResponse
import retrofit2.HttpException
import retrofit2.Response

class AgtCallback(private val callback: (String?, Throwable?) -> Unit) : retrofit2.Callback<AgtResponse> {
    override fun onResponse(call: retrofit2.Call<AgtResponse>, response: Response<AgtResponse>) {
        val body = response.body()
        if (body != null) {
            callback(body.agt, null)
            return
        }
        // A non-2xx response has no body in Retrofit, so it ends here and its error body is parsed
        // into an auth error.
        callback(null, AuthTokenService.AuthErrorMapper.toAuthError(HttpException(response)))
    }

    override fun onFailure(call: retrofit2.Call<AgtResponse>, t: Throwable) {
        callback(null, t)
    }
}
