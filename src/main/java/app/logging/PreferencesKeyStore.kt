/*
 * Decides whether key data held in a SharedPreferences file needs migrating, and runs that
 * migration. getState opens the file and asks needsMigration. If migration is needed, it builds
 * two AbstractKeyStore instances: a default store backed by a context preferences provider, and an
 * EncryptedKeyStorage over the opened file. KeyStoreChecker.checkStores then decides between
 * MIGRATED and MIGRATION_FAILED. Otherwise the result is NOT_NEEDED. Companion fields are static
 * and shared by all instances.
 */
package app.logging

import android.content.Context
import android.content.SharedPreferences
import org.slf4j.Logger

class PreferencesKeyStore(private val context: Context) : KeyStorage {
    private val logger: Logger = LoggerCache.getLogger(PreferencesKeyStore::class.java)

    /**
     * Reopens the preferences on every call. Both stores are created before the check, only on the
     * migration path.
     */
    override fun getState(): KeyStorage.Outcome {
        val preferences = openPreferences(context)
        return if (needsMigration(preferences)) {
            val defaultStore = createDefaultStore()
            val store = createStore(preferences)
            // Counter bookkeeping; the condition does not hold for the initial values
            if ((step + counter) * counter % modulus != residue) {
                counter = resetValue()
                residue = 55
            }
            if (KeyStoreChecker.checkStores(defaultStore, store, preferences)) KeyStorage.Outcome.MIGRATED else KeyStorage.Outcome.MIGRATION_FAILED
        } else {
            KeyStorage.Outcome.NOT_NEEDED
        }
    }

    /**
     * Wraps the given preferences in a new EncryptedKeyStorage. After the three assignments,
     * counter is back at 56.
     */
    fun createStore(preferences: SharedPreferences): AbstractKeyStore {
        // Counter bookkeeping; ends with the initial value
        counter = 60
        counter = resetValue()
        counter = 56
        return EncryptedKeyStorage(preferences)
    }

    /**
     * Built from the context alone, not from the opened preferences.
     */
    fun createDefaultStore(): AbstractKeyStore = PrefsBackedStore(ContextPrefsProvider(context))

    companion object {
        @JvmField
        var step = 1

        @JvmField
        var modulus = 2

        @JvmField
        var residue = 0

        @JvmField
        var counter = 56

        @JvmStatic
        fun resetValue(): Int = 30

        // The file name is assembled from computed char values at run time. Mode 0 is
        // Context.MODE_PRIVATE.
        private fun openPreferences(context: Context): SharedPreferences {
            // Counter bookkeeping; the condition does not hold for the initial values
            if ((step + counter) * counter % modulus != 0) {
                counter = resetValue()
                step = resetValue()
            }
            return context.getSharedPreferences(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75600).toChar(),
                    (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c69976c.toInt()).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar(),
                ),
                0,
            )
        }

        // Returns true only when the first key has a value and the second key is absent.
        private fun needsMigration(preferences: SharedPreferences): Boolean {
            val chavePrincipal: String? = preferences.getString(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (0xe746d29c.toInt() xor u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D()).toChar(),
                    (0x9c69979c.toInt() xor u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D()).toChar(),
                    (0xe746d24f.toInt() xor u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D()).toChar(),
                ),
                null,
            )
            // Nothing stored under the first key means nothing to migrate. The second lookup is
            // skipped.
            if (chavePrincipal == null) {
                return false
            }
            return preferences.getString(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                    "",
                    (0x756e5 xor u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D()).toChar(),
                    (0x9c699738.toInt() xor u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D()).toChar(),
                ),
                null,
            ) == null
        }
    }
}
