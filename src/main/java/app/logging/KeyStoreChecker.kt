package app.logging

import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.security.SecureRandom

/** The check of the SDK's store migration (PreferencesKeyStore): the current store must give back whole what it
 * encrypts; only then is the older store's key dropped. A failing current store leaves the older one as it was. */
object KeyStoreChecker {
    @JvmStatic
    fun checkStores(older: AbstractKeyStore, current: AbstractKeyStore, preferences: SharedPreferences): Boolean {
        val probe = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return try {
            if (!current.decrypt(current.encrypt(probe, null)).contentEquals(probe)) return false
            older.reset()
            true
        } catch (e: ApiException) {
            false
        }
    }
}
