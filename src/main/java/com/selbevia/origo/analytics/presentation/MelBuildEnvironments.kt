package com.selbevia.origo.analytics.presentation

import app.network.api.ApiClient

/** Where the event logger (MEL) sends its events: the SDK's server, whose base URL the application's setting gives. */
enum class MelBuildEnvironments {
    PROD;

    val baseUrl: String
        get() = ApiClient.getInstance().baseUrl ?: ""
}
