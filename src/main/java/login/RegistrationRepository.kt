package login

import analytics.tracking.TrackerConfig
import api.AnalyticsApi
import app.codec2.ValueHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

class RegistrationRepository(config: TrackerConfig) {

    val client: AnalyticsApi = AnalyticsApi(config)

    /** Registers with the analytics server: posts [code] (the controller passes its API key) and gives the answer. */
    fun fetchProfile(code: String): Flow<ValueHolder<JSONObject>> = flow { RegistrationFlow(this@RegistrationRepository, code).collect(this) }
}
