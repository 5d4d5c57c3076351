/*
 * Subtracts the controller's configured storage time from the current epoch milliseconds and
 * passes the resulting cutoff to SecurePrefs.deleteOlderThan.
 */
package app.analytics.events

import app.crypto2.SecurePrefs
import java.util.Date
import kotlinx.coroutines.CoroutineScope

class DelayedTask(private val task: MelSyncController) {

    suspend fun startCoroutine(scope: CoroutineScope) {
        val timeMillis = System.currentTimeMillis()
        val storageTime = task.config.dataStorageTime

        // current time minus the configured storage time
        val cutoff = timeMillis - storageTime
        // Date(cutoff).time returns cutoff unchanged; for example, a current time of 10000 minus a
        // storage time of 3000 passes 7000.
        val date = Date(cutoff).time
        SecurePrefs.deleteOlderThan(date)
    }
}
