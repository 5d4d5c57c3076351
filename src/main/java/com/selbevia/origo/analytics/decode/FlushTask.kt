package com.selbevia.origo.analytics.decode

/** Uploads a batch of stored events; run by [analytics.EventSink.detach], one at a time. */
interface FlushTask {
    suspend operator fun invoke()
}
