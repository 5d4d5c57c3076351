package com.selbevia.origo.ip.internal

import android.content.Context
import app.sync.OrigoSyncService
import com.selbevia.origo.ip.OrigoLocationHandle

/**
 * Location handle of a reader-based site: the position comes from the door readers the keys open,
 * so no positioning engine runs; while active it keeps the sync service's site data current.
 */
class OrigoReaderLocationHandle(
    private val context: Context,
    private val syncService: OrigoSyncService,
) : OrigoLocationHandle {
    private var active = false

    override fun start() {
        active = true
        syncService.requestSyncIfAllowed()
    }

    override fun stopUpdates() {
        active = false
    }

    override fun stop() {
        active = false
        syncService.onLocationStopped()
    }

    override fun isActive(): Boolean = active
}
