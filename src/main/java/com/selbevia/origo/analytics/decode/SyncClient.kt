/*
 * Holds the AnalyticsApi built from a TrackerConfig for sync callers.
 */
package com.selbevia.origo.analytics.decode

import analytics.tracking.TrackerConfig
import api.AnalyticsApi

class SyncClient(config: TrackerConfig) {
  val api = AnalyticsApi(config)
}
