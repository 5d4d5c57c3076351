package app.sync

import android.content.Context
import app.location.LocationReport
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

/**
 * The positioning (OIP) side of the mobile-key SDK: the location handle queues its site and fix reports
 * here, asks for the site data to be synchronised and reports how that went; [listener] hears a revocation.
 */
class OrigoSyncService(
    @JvmField val context: Context,
    @JvmField val listener: LorvoTorCallbacks,
) : CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    private val queue = ArrayList<LocationReport>()

    // The site the device is in: set by a site-entered report, cleared by a site-left one
    @Volatile
    private var currentSite = ""

    // True while a site-data synchronisation asked for has not succeeded or failed yet
    @Volatile
    var syncPending = false
        private set

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** The sites the endpoint was provisioned for (stored by the OIP setup). */
    fun getKnownKeys(): Set<String> {
        val out = arrayOfNulls<Any>(1)
        decodeString("", 1495, out)
        return EncryptedPrefs.getStringSet((out[0] as String).intern()) ?: emptySet()
    }

    /** The site the reports belong to, empty outside a known site. */
    fun getSyncHost(): String = currentSite

    fun queueEntity(report: LocationReport) {
        when (report.triggerType) {
            2 -> currentSite = report.siteId
            3 -> if (currentSite == report.siteId) currentSite = ""
        }
        synchronized(queue) { queue.add(report) }
    }

    /** The reports queued and not yet taken. */
    fun takeQueued(): List<LocationReport> = synchronized(queue) { ArrayList(queue).also { queue.clear() } }

    /** Refreshes the site data: marks a synchronisation as asked for and stores when it was. */
    suspend fun startSync() {
        requestSyncIfAllowed()
        val out = arrayOfNulls<Any>(1)
        decodeString("", 55438, out)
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
