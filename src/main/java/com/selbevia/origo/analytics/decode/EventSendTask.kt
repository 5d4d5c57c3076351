package com.selbevia.origo.analytics.decode

/** Sends events to the analytics server; run by the event sink's [analytics.EventSink.attach]. */
interface EventSendTask {
    suspend operator fun invoke()
}
