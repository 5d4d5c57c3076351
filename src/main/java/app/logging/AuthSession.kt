package app.logging

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse

/**
 * The authorization of the SDK's event uploads: the credentials the host gave (an id and a secret, or a
 * token), the authorization last fetched with them through [authorizer], and whether the session is stopped.
 * [AwaitingSource] hands it to the uploader; [AuthorizeCoroutine] stores new credentials.
 */
class AuthSession(
    private val authorizer: suspend (String?, String?, String?) -> AuthorizationResponse?,
    private val errorReporter: SessionListener? = null,
) {
    enum class Lifecycle { STARTED, STOPPED }

    private var firstValue: String? = null
    private var secondValue: String? = null
    private var thirdValue: String? = null
    private var authorization: AuthorizationResponse? = null
    private var state = Lifecycle.STARTED

    suspend fun awaitAuthorization(): AuthorizationResponse? = authorizer(firstValue, secondValue, thirdValue)

    companion object {
        fun storeFirstValue(session: AuthSession, value: String?) { session.firstValue = value }
        fun storeSecondValue(session: AuthSession, value: String?) { session.secondValue = value }
        fun storeThirdValue(session: AuthSession, value: String?) { session.thirdValue = value }
        fun currentAuthorization(session: AuthSession) = session.authorization
        fun currentState(session: AuthSession) = session.state
        fun errorReporter(session: AuthSession) = session.errorReporter

        // The uploader asks again only once its copy is spent (expired, or refused with 401/403), so the
        // authorization the session still holds is the spent one.
        fun isSameAuthorization(session: AuthSession, authorization: AuthorizationResponse?) =
            authorization != null && authorization === session.authorization

        fun handleResponse(session: AuthSession, response: AuthorizationResponse?) {
            session.authorization = response
        }
    }
}
