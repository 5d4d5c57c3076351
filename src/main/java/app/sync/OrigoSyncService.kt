package app.sync

import android.content.Context
import app.location.LocationReport
import app.network.api.ApiClient
import app.network.callback.IpApiResponseHandler
import app.pass.ReflectiveStrings
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.api.sds.internal.OrigoSdsDao
import com.selbevia.origo.api.sds.internal.OrigoSdsDatabase
import com.selbevia.origo.api.sds.internal.SdsFetcher
import com.selbevia.origo.ip.OrigoInternalIPApiErrorCodes
import com.selbevia.origo.network.apiendpoint.OrigoApiEndpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * The positioning (OIP) side of the mobile-key SDK: the location handle hands its site and fix reports
 * here, which uploads them to the positioning server (its answer read by [IpApiResponseHandler], which
 * reports back through [onError]); entering/leaving a site sets the site the fixes belong to. It asks
 * for the site data to be synchronised and reports how that went; [listener] hears a revocation.
 */
class OrigoSyncService(
    @JvmField val context: Context,
    @JvmField val listener: LorvoTorCallbacks,
) : CoroutineScope, ReflectiveStrings.ErrorListener {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    // The site the device is in: set by a site-entered report, cleared by a site-left one
    @Volatile
    private var currentSite = ""

    // True while a site-data synchronisation asked for has not succeeded or failed yet
    @Volatile
    var syncPending = false
        private set

    // Reports the server has not accepted yet, oldest first, and those of the upload under way
    private val queued = ArrayList<LocationReport>()
    private var uploading: List<LocationReport> = emptyList()

    // While closed, reports wait and none is uploaded
    @Volatile
    private var sessionOpen = true

    /** Entries left in the SDK's data store after the last device sync. */
    @Volatile
    var remainingCount = 0

    /** The SDK's secure data store and the fetcher over it. */
    val sdsStore: OrigoSdsDao by lazy { OrigoSdsDatabase.getDatabase(context).getSdsDao() }
    val fetcher: SdsFetcher by lazy { SdsFetcher(sdsStore) }

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** The sites the endpoint was provisioned for, read under the key OrigoLorvoTorImpl.initOIPFlow stores them. */
    fun getKnownKeys(): Set<String> {
        val out = arrayOfNulls<Any>(1)
        OrigoLorvoTorImpl.buildString(16, 0.toChar(), 1495, out)
        return EncryptedPrefs.getStringSet((out[0] as String).intern()) ?: emptySet()
    }

    /** The site the reports belong to, empty outside a known site. */
    fun getSyncHost(): String = currentSite

    /** Takes a site or fix report and uploads it; entering and leaving a site set the site the fixes belong to. */
    fun queueEntity(report: LocationReport) {
        when (report.triggerType) {
            2 -> currentSite = report.siteId
            3 -> if (currentSite == report.siteId) currentSite = ""
        }
        synchronized(queued) { queued.add(report) }
        refreshState()
    }

    /** Uploads the waiting reports for the endpoint, unless the session is closed or an upload is under way. */
    fun refreshState() {
        val body = JsonObject()
        synchronized(queued) {
            if (!sessionOpen || uploading.isNotEmpty() || queued.isEmpty()) return
            uploading = ArrayList(queued)
            body.addProperty("endpointId", LorvoTorManager.getInstance().endpointId)
            body.add("reports", Gson().toJsonTree(uploading))
        }
        ApiClient.getInstance().sendRequest(
            OrigoApiEndpoint("reports", OrigoApiEndpoint.HttpMethod.POST, body.toString(), ArrayList<Pair<String, String>>()),
            IpApiResponseHandler(this)
        )
    }

    /** The upload's outcome: taken reports leave the queue and what came meanwhile goes up; others wait for the next report; a revoked pass revokes. */
    override fun onError(errorCode: OrigoInternalIPApiErrorCodes, errorMessage: String) {
        synchronized(queued) {
            if (errorCode in ACCEPTED) queued.removeAll(uploading.toSet())
            uploading = emptyList()
        }
        when (errorCode) {
            OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_NO_ERROR -> refreshState()
            OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_REVOKED -> launch { SessionRevoker(this@OrigoSyncService).invoke(this) }
            else -> Unit
        }
    }

    fun closeSession() {
        sessionOpen = false
    }

    fun resumeSession() {
        sessionOpen = true
    }

    /** The synchronisation step a [SessionContinuation] resumes with: uploads what waits. */
    fun continueSync(continuation: Continuation<*>): Any? {
        refreshState()
        return Unit
    }

    /** The revoked endpoint's entries are gone from the store: its waiting reports are dropped too. */
    fun onFetchCompleted() {
        synchronized(queued) { queued.clear() }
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
        // The answers of an upload the server took (202), the pass's status given or not
        private val ACCEPTED = setOf(
            OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_NO_ERROR,
            OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_ACTIVE,
            OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_UPDATED,
            OrigoInternalIPApiErrorCodes.ORIGO_INTERNAL_IP_PASS_REVOKED,
        )

        // Hidden strings: the tables are not in the tree, so these decode nothing; their results name
        // settings, so each is an opaque token made from the arguments.
        @JvmStatic
        fun decodeString(encoded: String, seed: Int, out: Array<Any?>) {
            out[0] = encoded + "#" + seed
        }

        @JvmStatic
        fun decodeText(encoded: String, seed: Int, out: Array<Any?>) {
            out[0] = encoded + "t" + seed
        }

        @JvmStatic
        fun decodeInts(encoded: IntArray, seed: Int, out: Array<Any?>) {
            out[0] = encoded.joinToString("") + "i" + seed
        }
    }
}
