package app.crypto2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches a coroutine that passes the given names to the repository's entity DAO.
 */
class DecodeLauncher(private val names: List<String>) {

    fun launchDecode(scope: CoroutineScope) = scope.launch {
        // The repository must have been set before this runs
        val repo = SecurePrefs.getRepository()
            ?: throw UninitializedPropertyAccessException("lateinit property  has not been initialized")
        repo.entityDao.deleteByIds(names)
    }
}
