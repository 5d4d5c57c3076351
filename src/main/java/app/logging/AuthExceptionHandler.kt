package app.logging

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AuthExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val session: AuthSession,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    // The exception itself is not passed on; only the session's reporter is touched.
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AuthSession.errorReporter(session)
    }
}
