package com.selbevia.origo.analytics.decode

import analytics.EventSink
import analytics.tracking.TrackerConfig
import android.content.Context
import app.codec2.ValueHolder
import app.crypto2.SecurePrefs
import app.functions.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import status.ErrorStatus

/**
 * Uploads the event logger's events to the analytics server: the stored ones a batch at a time (removed from the
 * MEL database once the server accepts them), or one event at once while a session stands. Failures go to [onResult].
 */
class SyncManager(
    val context: Context,
    val config: TrackerConfig,
    val dispatchers: EventSink,
    val onResult: ResultCallback<ErrorStatus, Unit>?,
) {
    /** Where the send tasks run. */
    val queue: EventSink get() = dispatchers
    private val client = SyncClient(config)

    /** With a full batch stored, uploads now; with fewer, once the sync interval has passed. */
    fun uploadBatch(count: Int) {
        if (count >= config.batchLimit) {
            dispatchers.detach(object : FlushTask {
                override suspend fun invoke() = sync()
            })
        } else if (count > 0) {
            dispatchers.scheduleTimeout(config.batchSyncInterval, object : FlushOnceTask {
                override suspend fun invoke() = sync()
            })
        }
    }

    /** Posts one batch of the stored events; the server's acceptance removes them from the store. */
    suspend fun sync() {
        val record = SecurePrefs.getRecord(config.batchLimit)
        if (record.tags.isEmpty()) return
        post(record.name) { SecurePrefs.delete(record.tags) }
    }

    /** Posts one event at once. */
    suspend fun send(event: JSONObject) = post(JSONArray().put(event).toString()) {}

    private suspend fun post(payload: String, accepted: suspend () -> Unit) {
        SyncEventsFlow(client, payload).collect { result ->
            when (result) {
                is ValueHolder.JsonHolder<*> -> accepted()
                is ValueHolder.SourceHolder -> onResult?.invoke(result.error)
            }
        }
    }
}
