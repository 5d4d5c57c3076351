/*
 * Serves as a pipeline step that passes only when the session has an endpoint and is closed. In
 * any other case it signals failure by throwing an ApiException with ENDPOINT_ERROR.
 */
package app.logging

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger

internal class EndpointCheckTask(
    private val session: Session
) : KeyStorage {

    private val log: Logger = LoggerCache.getLogger(EndpointCheckTask::class.java)

    // Fails when no endpoint is set or the session is still open.
    @Throws(ApiException::class)
    override fun getState(): KeyStorage.Outcome {
        if (session.endpoint == null || session.isOpen) {
            log.javaClass
            throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
        }
        // Reached only when both checks above pass.
        return KeyStorage.Outcome.SUCCESS
    }
}
