/*
 * Builds an EventTracker from validated settings and keeps one tracker per app id in SharedCache.
 * getTracker checks the credentials first and then each numeric limit, stopping at the first
 * invalid value. It reports that failure to errorCallback and then throws. Otherwise it returns
 * the cached tracker or creates and stores a new one.
 */
package analytics.tracking

import android.content.Context
import com.selbevia.origo.analytics.error.MelErrorCode
import com.selbevia.origo.analytics.error.MelEventTrackException
import com.selbevia.origo.analytics.presentation.MelBuildEnvironments
import status.ErrorStatus

class TrackerConfig(
    private val context: Context,
    val appId: String,
    val apiKey: String,
    private val invitationCode: String
) {
    /**
     * The setters are private, so these defaults hold unless changed inside this class; getTracker
     * accepts batchLimit 1..50, retryLimit 0..5, batchSyncInterval 1000..3600000, dataStorageLimit
     * 1..1000 and dataStorageTime 1000..32140800000.
     */
    var batchLimit: Int = 20
        private set
    var retryLimit: Int = 3
        private set
    var batchSyncInterval: Long = 60000L
        private set
    var dataStorageLimit: Int = 100
        private set
    var dataStorageTime: Long = 5356800000L
        private set
    var environment: MelBuildEnvironments = MelBuildEnvironments.PROD
        private set
    /**
     * The value is read only when a new tracker is built, so setting it later does not change a
     * tracker that is already cached.
     */
    var errorCallback: ((ErrorStatus) -> Unit)? = null

    @Throws(MelEventTrackException::class)
    fun getTracker(): EventTracker {
        // Because of the else-if chain, only the first failure is kept; for example, a blank appId
        // with batchLimit 0 yields MEL_INVALID_APP_ID.
        var errorStatus: MelErrorCode = MelErrorCode.ALL_OK
        if (appId.isBlank()) {
            errorStatus = MelErrorCode.MEL_INVALID_APP_ID
        } else if (apiKey.isBlank()) {
            errorStatus = MelErrorCode.MEL_INVALID_API_KEY
        } else if (invitationCode.isBlank()) {
            errorStatus = MelErrorCode.MEL_INVALID_INVITATION_CODE
        } else if (batchLimit <= 0 || batchLimit > 50) {
            errorStatus = MelErrorCode.MEL_INVALID_BATCH_LIMIT
        } else if (retryLimit < 0 || retryLimit > 5) {
            errorStatus = MelErrorCode.MEL_INVALID_RETRY_LIMIT
        } else if (batchSyncInterval < 1000L || batchSyncInterval > 3600000L) {
            errorStatus = MelErrorCode.MEL_INVALID_BATCH_SYNC_INTERVAL
        } else if (dataStorageLimit <= 0 || dataStorageLimit > 1000) {
            errorStatus = MelErrorCode.MEL_INVALID_DATA_STORAGE_LIMIT
        } else if (dataStorageTime < 1000L || dataStorageTime > 32140800000L) {
            errorStatus = MelErrorCode.MEL_INVALID_DATA_STORAGE_TIME_LIMIT
        }

        if (errorStatus != MelErrorCode.ALL_OK) {
            // The callback runs before the throw, so a listener still sees the error even if the
            // caller catches the exception.
            errorCallback?.invoke(ErrorStatus(errorStatus.name, errorStatus.message))

            throw MelEventTrackException(errorStatus.message)
        }

        // One tracker instance is cached per app id
        val strCode = appId.hashCode().toString()
        // An existing entry is returned as is, keeping the settings of whichever TrackerConfig
        // created it.
        var tracker = SharedCache.entries[strCode] as EventTracker?
        if (tracker == null) {
            tracker =
                EventTracker(
                    context,
                    this,
                    errorCallback
                )
            SharedCache.entries[strCode] = tracker
        }

        return tracker
    }
}
