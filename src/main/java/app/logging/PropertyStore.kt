/*
 * Reports a KeyStorage outcome by checking whether the session's stored version equals a hash of
 * freshly built application properties. getState fails sessions whose version is -1. Otherwise it
 * opens private preferences and passes them with the session to syncWithPreferences. A mismatch
 * clears one preference entry and fails. A match saves the joined property map into the session,
 * clears a different entry and succeeds.
 */
package app.logging

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.internal.util.ApiException

class PropertyStore(
    private val context: Context,
    private val provider: ServiceLocator,
    private val properties: List<ApplicationProperty>
) : KeyStorage {

    /**
     * Using commit rather than apply writes each removal synchronously before the outcome is
     * returned, which is what the lint suppression permits.
     */
    @SuppressLint("ApplySharedPref")
    private fun syncWithPreferences(preferences: SharedPreferences, current: SessionState): KeyStorage.Outcome {
        val gateUpdate = PropertyMapFactory.build(provider.deviceInfo(), provider.session(), provider.platform(), properties.toTypedArray())
        val packed = MapHasher.hash(gateUpdate)
        // The session version acts as the expected hash: equal values take the success branch, and
        // any difference takes the failure branch.
        if (current.version() != packed) {
            preferences.edit()
                .remove(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699767.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7564e).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee1).toChar()
                    )
                )
                .commit()
            return KeyStorage.Outcome.FAILURE
        } else {
            val formatted = joinMap(gateUpdate)
            // The session is saved before the preference entry is removed, so it already holds the
            // formatted map when success is returned.
            provider.session().save(formatted)
            preferences.edit()
                .remove(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699724.toInt()).toChar(),
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee4).toChar()
                    )
                )
                .commit()
            return KeyStorage.Outcome.SUCCESS
        }
    }

    @Throws(ApiException::class)
    override fun getState(): KeyStorage.Outcome {
        val preferences = openPreferences(context)
        val storedNonce = provider.session()
        // A version of -1 fails immediately; preferences are opened but never edited on that path.
        return if (hasValidSession(storedNonce)) {
            val current = provider.session()
            syncWithPreferences(preferences, current)
        } else {
            KeyStorage.Outcome.FAILURE
        }
    }

    private fun hasValidSession(session: SessionState) =
        session.version() != -1L

    private fun openPreferences(context: Context): SharedPreferences {
        // Mode 0 is Context.MODE_PRIVATE, which limits the file to this app.
        val sharedPreferences =
            context.getSharedPreferences(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
                    "",
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75663).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e18).toChar(),
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee2).toChar()
                ),
                0
            )
        return sharedPreferences
    }
}
