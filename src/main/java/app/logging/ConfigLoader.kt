package app.logging

import org.json.JSONObject

/** The queue of events waiting for upload: the batch posted to the event server, the events it accepted, and a
 * new event (keyed by its id), answered with the number of queued events. */
interface ConfigLoader {
    fun buildRequest(url: String): RequestSpec

    fun dispatch(names: Array<String>)

    fun expiryDelay(eventId: String?, event: JSONObject): Int
}
