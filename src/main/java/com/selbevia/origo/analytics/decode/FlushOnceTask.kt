package com.selbevia.origo.analytics.decode

/** Uploads the stored events once the sync interval has passed; run by [analytics.EventSink.scheduleTimeout]. */
interface FlushOnceTask {
    suspend operator fun invoke()
}
