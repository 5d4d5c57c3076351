/*
 * Builds a CounterStorage and a ConfigLoader for one context, both keyed by the same value
 * DeviceUtils.toPositiveHash derives from config.
 */
package app.logging

import android.content.Context

class ApiClientFactory(
    private val context: Context,
    private val config: DeviceIdSource
) {

    fun createRequestCall(): CounterStorage {
        return PrefsKeyStore(context, DeviceUtils.toPositiveHash(config))
    }

    fun createResponseParser(): ConfigLoader {
        return PageCache(context, DeviceUtils.toPositiveHash(config))
    }
}
