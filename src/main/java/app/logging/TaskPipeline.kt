package app.logging

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * The steps of one SDK job (TaskFactory: the store checks when the SDK starts, the checks of an endpoint setup), run
 * in order. A step fails by throwing, and the steps after it do not run. The failure goes to the job's callback as a
 * MobileKeysException; a pipeline without callback (the start's checks) reports it to the SDK's listener.
 */
class TaskPipeline @JvmOverloads constructor(
    private val steps: List<KeyStorage>,
    private val listener: SessionListener,
    private val callback: MobileKeysCallback? = null
) {
    /** True when every step ran. */
    fun run(): Boolean {
        for (step in steps) {
            try {
                step.getState()
            } catch (e: Exception) {
                val failure = e as? ApiException ?: ApiException(InternalErrorCode.INTERNAL_ERROR, e)
                if (callback != null) {
                    callback.handleLorvoTorTransactionFailed(
                        MobileKeysException(failure.message, MobileKeysApiErrorCode.INTERNAL_ERROR, failure))
                } else {
                    listener.onFailure(ApiExceptionDetails(failure))
                }
                return false
            }
        }
        return true
    }
}
