package app.logging

import org.json.JSONObject

/** Uploads the queued events with a fresh authorization: now, or once a new event (its id and body) is queued. */
interface AuthorizationRefresher {
    fun requestRefresh(onComplete: (() -> Unit)? = null)

    fun updateAuthorization(json: String?, key: JSONObject)
}
