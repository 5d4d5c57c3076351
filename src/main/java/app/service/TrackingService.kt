package app.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The started service that keeps site positioning running while the app is in the background
 * (OrigoLocationService in the manifest); the site tracker stops it when positioning stops.
 */
open class TrackingService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null
}
