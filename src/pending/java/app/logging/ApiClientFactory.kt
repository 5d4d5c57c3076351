package app.logging

import android.content.Context

class ApiClientFactory(
    private val context: Context,
    private val config: DeviceIdSource
) {

    fun createRequestCall(): CounterStorage {
        return RequestCall(context, config.toPositiveHash())
    }

    fun createResponseParser(): ResponseParser {
        return PageCache(context, config.toPositiveHash())
    }
}
