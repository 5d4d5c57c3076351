package com.selbevia.origo.analytics.event.payload.decode

import com.selbevia.origo.analytics.decode.EventSendTask
import com.selbevia.origo.analytics.decode.SyncManager
import org.json.JSONObject

/** Sends one recorded event straight to the analytics server (while a session stands). */
class EventUploadTask(
    val eventId: String,
    val event: JSONObject,
    val timestamp: Long,
    private val sender: SyncManager,
) : EventSendTask {
    override suspend fun invoke() = sender.send(event)
}
