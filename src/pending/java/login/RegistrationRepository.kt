package login

import analytics.tracking.TrackerConfig
import api.AnalyticsApi

class RegistrationRepository(config: TrackerConfig) {

    val client: AnalyticsApi = AnalyticsApi(config)
}
