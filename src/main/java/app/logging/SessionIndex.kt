package app.logging

import android.content.Context
import android.content.pm.PackageManager

/** The SDK's event-server settings (IndexSource) as the app's settings give them: events go to /events of the
 * key server the manifest's provisioning URL names, in batches of up to [BATCH]; a round starts at once from
 * [THRESHOLD] queued events, else a minute later. */
class SessionIndex(private val serverUrl: String) : IndexSource {
    override fun count(): Int = BATCH

    override fun endpointUrl(): String = serverUrl.trimEnd('/') + "/events"

    override fun refreshDelay(): Int = 60_000

    override fun refreshThreshold(): Int = THRESHOLD

    fun interface Factory {
        fun createIndex(context: Context): SessionIndex
    }

    companion object {
        private const val BATCH = 50
        private const val THRESHOLD = 10

        @JvmField
        val factory = Factory { context ->
            val settings = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            SessionIndex(settings?.getString("com.selbevia.origo.PROVISIONING_URL") ?: "")
        }
    }
}
