package app.login

import com.kakao.sdk.auth.model.AgtResponse
import retrofit2.HttpException
import retrofit2.Response

class AgtCallback(private val callback: (String?, Throwable?) -> Unit) : jb.d_2<AgtResponse> {
    /**
     * Exactly one callback per response. A non-null body yields its value; otherwise the HTTP
     * response is mapped to an error.
     */
    override fun a(call: jb.b_2<AgtResponse>, response: Response<AgtResponse>) {
        val body = response.a_5
        if (body != null) {
            callback(body.a(), null)
            return
        }
        callback(null, AuthTokenService.AuthErrorMapper.toAuthError(HttpException(response)))
    }

    override fun b(call: jb.b_2<AgtResponse>, t: Throwable) {
        callback(null, t)
    }
}
