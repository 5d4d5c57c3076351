package app.sync

import android.content.Context
import app.location.LocationReport
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

/**
 * The positioning (OIP) side of the mobile-key SDK: the location handle hands its site and fix reports
 * here (what uploads them is not in the tree; entering/leaving a site sets the site the fixes belong to),
 * asks for the site data to be synchronised and reports how that went; [listener] hears a revocation.
 */
class OrigoSyncService(
    @JvmField val context: Context,
    @JvmField val listener: LorvoTorCallbacks,
) : CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    // The site the device is in: set by a site-entered report, cleared by a site-left one
    @Volatile
    private var currentSite = ""

    // True while a site-data synchronisation asked for has not succeeded or failed yet
    @Volatile
    var syncPending = false
        private set

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** The sites the endpoint was provisioned for, read under the key OrigoLorvoTorImpl.initOIPFlow stores them. */
    fun getKnownKeys(): Set<String> {
        val out = arrayOfNulls<Any>(1)
        OrigoLorvoTorImpl.buildString(16, 0.toChar(), 1495, out)
        return EncryptedPrefs.getStringSet((out[0] as String).intern()) ?: emptySet()
    }

    /** The site the reports belong to, empty outside a known site. */
    fun getSyncHost(): String = currentSite

    /** Takes a site or fix report; entering and leaving a site set the site the fixes belong to. */
    fun queueEntity(report: LocationReport) {
        when (report.triggerType) {
            2 -> currentSite = report.siteId
            3 -> if (currentSite == report.siteId) currentSite = ""
        }
    }

    /** Refreshes the site data: marks a synchronisation as asked for and stores when it was (the key SiteLocationTracker reads). */
    fun startSync() {
        requestSyncIfAllowed()
        val out = arrayOfNulls<Any>(1)
        decodeString("", 55439, out)
        EncryptedPrefs.putLong((out[0] as String).intern(), currentTimeMillis())
    }

    /** Asks for a site-data synchronisation unless one is already running. */
    fun requestSyncIfAllowed(): Boolean {
        if (syncPending) return false
        syncPending = true
        return true
    }

    /** The synchronisation succeeded: nothing is left to ask for. */
    fun cancelSync() {
        syncPending = false
    }

    /** A synchronisation or location error: the next request may start again. */
    fun resetState() {
        syncPending = false
    }

    fun onLocationStopped() {
        coroutineContext.cancelChildren()
        currentSite = ""
    }

    companion object {
        // Hidden strings: the tables are not in the tree, so this decodes nothing; the result names a
        // setting, so it is an opaque token made from the arguments.
        @JvmStatic
        fun decodeString(encoded: String, seed: Int, out: Array<Any?>) {
            out[0] = encoded + "#" + seed
        }
    }
}
