/*
 * Records named events, times intervals between a start call and a later send, and merges stored
 * key/value stats into every event it sends. The constructor builds a TokenRefresher from the
 * config, a SessionIndex, a parser from ApiClientFactory, a ConnectivityChecker and an
 * authorization provider. It also loads start times, the stats JSON and a session id from the
 * CounterStorage that createRequestCall returns. logWarning sets a start time that sendEvent later
 * reads and clears, while sendStats and logError edit the shared stats object. sendEvent passes
 * the merged details to EventUploader and a wrapped body with a random UUID to
 * TokenRefresher.updateAuthorization.
 */
package app.logging

import android.content.Context
import java.util.UUID
import org.json.JSONObject

public class EventTracker2(context: Context, config: DeviceIdSource) : EventTracker {

    private val config: DeviceIdSource
    private val prefsStore: ApiClientFactory
    private val sessionManager: TokenRefresher
    private val timingStore: CounterStorage
    /**
     * Start times in milliseconds keyed by event name, seeded from timingStore.getCounters() and
     * kept in step with timingStore by logWarning and sendEvent.
     */
    private val timestamps: MutableMap<String, Long>
    /**
     * Stats copied into every event's details; sendStats and logError change it in place, and only
     * sendStats writes it back with setState.
     */
    private val jsonState: JSONObject
    private val uploader: EventUploader
    /**
     * Read once here, so every event sent by this instance carries the same value.
     */
    private val sessionId: String

    init {
        this.config = config
        prefsStore = ApiClientFactory(context, config)
        val indexSource: SessionIndex = SessionIndex.factory.createIndex(context)
        val configLoader: ConfigLoader = prefsStore.createResponseParser()
        val connectivityChecker: ConnectivityChecker = ConnectivityChecker(context)
        val authProvider: AuthorizationProvider? = config.authorizationProvider.takeIf { config.authorizationProvider != null }
        // The config's provider wins when present; otherwise a DefaultSessionState is used.
        val sessionState: AuthorizationProvider = if (authProvider != null) authProvider else DefaultSessionState()
        sessionManager = TokenRefresher(config, indexSource, configLoader, connectivityChecker, sessionState)
        timingStore = prefsStore.createRequestCall()
        val rawTimestamps: MutableMap<String, Long> = timingStore.getCounters()
        timestamps = rawTimestamps
        val pendingStats: JSONObject = timingStore.getState()
        jsonState = pendingStats
        uploader = EventUploader(context)
        sessionId = timingStore.getSessionId()
    }

    override fun logWarning(eventName: String) {
        val now = System.currentTimeMillis()
        // A second call for the same name overwrites the first, restarting the timer from the
        // later moment.
        timestamps[eventName] = now
        timingStore.putCounter(eventName, now)
    }

    override fun logError(eventName: String) {
        // Removes the entry named eventName from storage and from the in-memory stats.
        timingStore.removeSession(eventName)
        jsonState.remove(eventName)
    }

    override fun sendStats(stats: Map<String, Any?>) {
        // Keys already present are overwritten, so the latest value for a key wins before the
        // whole object is saved.
        for ((key, value) in stats) {
            jsonState.put(key, value)
        }
        timingStore.setState(jsonState)
    }

    override fun sendEvent(eventName: String, details: Map<String, Any?>?) {
        // Null details are treated as an empty object.
        val detailsJson = if (details != null) JSONObject(details) else JSONObject()
        val sessionKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "", (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d25d.toInt()).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e1c).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563d).toChar()
        )
        detailsJson.put(sessionKey, sessionId)
        val nowMillis = System.currentTimeMillis()
        // Stats are put after the session id, so a stat whose key matches that key replaces it.
        for (key in jsonState.keys()) {
            detailsJson.put(key, jsonState[key])
        }
        // upload runs before the duration is added to detailsJson, and the same object is later
        // nested in sendEventBody.
        uploader.upload(detailsJson)
        val start = timestamps[eventName]
        if (start != null) {
            // Seconds as a double, with each time divided separately; a start of 1000 ms and a now
            // of 3500 ms give 3.5 - 1.0 = 2.5.
            val duration = nowMillis.toDouble() / 1000.0 - start.toDouble() / 1000.0
            val durationKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                "", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69976a.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756ca).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24d.toInt()).toChar()
            )
            detailsJson.put(durationKey, duration)
            // Both copies are cleared, so a second sendEvent with no new logWarning adds no
            // duration.
            timestamps.remove(eventName)
            timingStore.removeCounter(eventName)
        }
        // A fresh id on each call, stored in the body and also passed as the first argument to
        // updateAuthorization.
        val eventId = UUID.randomUUID().toString()
        val sendEventBody = JSONObject()

        val eventKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ec5).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar()
        )
        sendEventBody.put(eventKey, eventName)

        val idKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7567a).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75622).toChar(), (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar()
        )
        sendEventBody.put(idKey, eventId)

        val fixedKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e8d).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar()
        )
        val fixedValue = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d275.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d22a.toInt()).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563c).toChar()
        )
        sendEventBody.put(fixedKey, fixedValue)

        // The config's id and name go into the body under keys built the same way as the others.
        val deviceIdValue = config.id
        val deviceIdKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997f2.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d292.toInt()).toChar(), (0xe746d24b.toInt() xor u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D()).toChar()
        )
        sendEventBody.put(deviceIdKey, deviceIdValue)

        val versionValue = config.name
        val versionKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75645).toChar(),
            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ebb).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()
        )
        sendEventBody.put(versionKey, versionValue)

        val extraKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699722.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563c).toChar()
        )
        val extraValue = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997e3.toInt()).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699798.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()
        )
        sendEventBody.put(extraKey, extraValue)

        // Uses the same nowMillis as the duration, so the formatted date and elapsed time refer to
        // one instant.
        val timestamp = DeviceUtils.formatDate(nowMillis)
        val timestampKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
            "", (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997ee.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar()
        )
        sendEventBody.put(timestampKey, timestamp)

        val dataKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "", (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d28b.toInt()).toChar(),
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2ae.toInt()).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563b).toChar()
        )
        sendEventBody.put(dataKey, detailsJson)
        // The body is handed to TokenRefresher rather than to uploader, which only received the
        // details.
        sessionManager.updateAuthorization(eventId, sendEventBody)
    }

    override fun runAsync(block: () -> Unit) {
        // The block is passed on as is; when and on which thread it runs is decided by
        // requestRefresh.
        sessionManager.requestRefresh(block)
    }
}
