/*
 * Answers authorization requests from the session: null once it is STOPPED, otherwise the cached
 * authorization, refreshed first when needed.
 */
package app.logging

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse

class AwaitingSource(
    private val session: AuthSession,
) : AuthorizationProvider {

    override suspend fun fetchAuthorization(): AuthorizationResponse? {
        if (AuthSession.currentState(session) == AuthSession.Lifecycle.STOPPED) return null

        val current = AuthSession.currentAuthorization(session)
        if (current == null || AuthSession.isSameAuthorization(session, current)) {
            AuthSession.handleResponse(session, session.awaitAuthorization())
        }
        // Read again after any refresh so callers get what handleResponse stored, which may still
        // be null.
        return AuthSession.currentAuthorization(session)
    }
}
