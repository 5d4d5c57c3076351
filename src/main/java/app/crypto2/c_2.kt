/*
 * Checks the entity count from the repository that SecurePrefs.getRepository() returns against a
 * fixed threshold.
 */
package app.crypto2

import kotlinx.coroutines.CoroutineScope

/**
 * Reports whether the repository count has reached [threshold].
 */
class ThresholdCheck(
    private val threshold: Int
) {
    suspend fun runCheck(dispatcherScope: CoroutineScope): Boolean {
        // A null repository throws instead of yielding false.
        val repo = SecurePrefs.getRepository()
            ?: throw UninitializedPropertyAccessException("lateinit property  has not been initialized")
        val count = repo.countEntities()
        return count >= threshold
    }
}
