/*
 * Wraps one analytics registration request in a cold flow that emits a single value: the session
 * JSON on success, or an error holder otherwise.
 */
package login

import analytics.tracking.TrackerConfig
import api.AnalyticsApi
import app.codec2.ValueHolder
import com.selbevia.origo.analytics.error.MelErrorCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import status.ErrorStatus

/** Opens the event logger's session on the analytics server for the registered ids. */
class AuthRepository(config: TrackerConfig) {
    val client: AnalyticsApi = AnalyticsApi(config)

    fun fetchSession(analyticsId: String, deviceId: String): Flow<ValueHolder<JSONObject>> = flow {
        // A request that throws becomes a null response, so it lands in the error branch instead
        // of failing the flow.
        val response = try {
            client.postJsonPair(analyticsId, deviceId)
        } catch (e: Exception) {
            null
        }
        if (response != null && response.isValid && response.hasName()) {
            emit(ValueHolder.JsonHolder(JSONObject(response.name!!)))
        } else {
            val code = MelErrorCode.MEL_REGISTRATION_FAILED
            // Carries the HTTP code when a response arrived, and null when the request threw.
            emit(ValueHolder.SourceHolder(ErrorStatus(code.name, code.message), response?.code))
        }
    }
}
