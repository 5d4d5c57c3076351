/*
 * Holds the token API and the SDK configuration that the login classes share. It refreshes tokens
 * synchronously and converts HTTP failures into AuthError values. AuthClient takes this service
 * from the lazy companion instance and hands it to TokenCallback. Tokens from both the code
 * exchange and a refresh are saved through the token manager of StringChecks.
 */
package app.login

import authnetwork.kauth
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.ApplicationInfo
import com.kakao.sdk.common.model.ApprovalType
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.common.model.AuthErrorResponse
import com.kakao.sdk.common.model.ContextInfo
import auth.JsonParser
import network.ApiFactory
import retrofit2.HttpException

class AuthTokenService {
    val authApi: AuthApi
    val tokenManagerProvider: StringChecks
    val applicationInfo: ApplicationInfo
    val contextInfo: ContextInfo
    val approvalType: ApprovalType

    init {
        authApi = ApiFactory.kauth.create(AuthApi::class.java)
        tokenManagerProvider = StringChecks.instance.value
        // The same SDK object, applicationContextInfo, backs both applicationInfo and contextInfo.
        applicationInfo = KakaoSdk.applicationContextInfo
        contextInfo = KakaoSdk.applicationContextInfo
        approvalType = KakaoSdk.approvalType
    }

    /**
     * Blocks the calling thread on execute(), so it must not run on the main thread. The new token
     * is built with the old token passed in and is saved before it is returned. A missing body,
     * such as a non-2xx reply, is thrown as the mapped error.
     */
    fun refreshToken(oldToken: OAuthToken): OAuthToken {
        val response = authApi.refreshToken(applicationInfo.appKey, contextInfo.keyHash, oldToken.refreshToken,
            approvalType.value, "refresh_token").execute()
        val body = response.body()
        val token = if (body == null) null else OAuthToken.Companion.fromResponse(body, oldToken)
        if (token != null) {
            tokenManagerProvider.tokenManager.saveToken(token)
            return token
        } else {
            throw AuthErrorMapper.toAuthError(HttpException(response))
        }
    }

    companion object {
        val instance: Lazy<AuthTokenService> = lazy { AuthTokenService() }
    }

    object AuthErrorMapper {
        /**
         * Returns rather than throws its result: any exception raised while reading or parsing the
         * error body becomes the returned Throwable.
         */
        fun toAuthError(t: HttpException): Throwable {
            return try {
                val response = t.response()
                var errorString: String? = null
                if (response != null) {
                    val errorBody = response.errorBody()
                    if (errorBody != null) {
                        errorString = errorBody.string()
                    }
                }
                // With no error body, errorString!! throws, and the catch below returns that
                // exception in place of an AuthError.
                val authErrorResponse = JsonParser.fromJson(errorString!!, AuthErrorResponse::class.java)
                // An error code that does not parse as a known cause falls back to
                // AuthErrorCause.Unknown instead of failing the whole mapping.
                val authErrorCause = runCatching { JsonParser.fromJson(authErrorResponse.error, AuthErrorCause::class.java) }.getOrDefault(AuthErrorCause.Unknown)
                AuthError(t.code(), authErrorCause, authErrorResponse)
            } catch (th: Throwable) {
                th
            }
        }
    }
}
