package app.logging

import android.content.Context
import org.json.JSONObject

/** Hands each event the SDK tracks (EventTracker2) to the SDK's own log before it is queued for the server. */
class EventUploader(context: Context) {
    private val logger = LoggerCache.getLogger(EventUploader::class.java)

    fun upload(details: JSONObject) {
        logger.debug("{}", details)
    }
}
