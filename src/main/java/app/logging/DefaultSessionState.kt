package app.logging

import com.assaabloy.mobilekeys.api.analytics.AuthorizationResponse

/** The event tracker's token source when the app gives none: no authorization, so no batch is posted and the
 * events stay queued. */
class DefaultSessionState : AuthorizationProvider {
    override suspend fun fetchAuthorization(): AuthorizationResponse? = null
}
