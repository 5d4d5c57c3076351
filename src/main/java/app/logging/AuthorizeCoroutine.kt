/*
 * Stores whichever of its three values were supplied into the session, then, when no authorization
 * is cached or isSameAuthorization holds, awaits a fresh one and hands it to handleResponse.
 */
package app.logging

class AuthorizeCoroutine(
    private val firstValue: String?,
    private val secondValue: String?,
    private val session: AuthSession,
    private val thirdValue: String?,
) {

    suspend fun runSuspend() {
        // The first and second values are stored only as a pair when both are non-empty; otherwise
        // thirdValue is stored, and if all are empty nothing is stored.
        if (!firstValue.isNullOrEmpty() && !secondValue.isNullOrEmpty()) {
            AuthSession.storeFirstValue(session, firstValue)
            AuthSession.storeSecondValue(session, secondValue)
        } else if (!thirdValue.isNullOrEmpty()) {
            AuthSession.storeThirdValue(session, thirdValue)
        }

        // Fetch a new authorization when none is cached or the cached one is the same.
        if (AuthSession.currentAuthorization(session) == null ||
            AuthSession.isSameAuthorization(session, AuthSession.currentAuthorization(session))
        ) {
            AuthSession.handleResponse(session, session.awaitAuthorization())
        }
    }
}
