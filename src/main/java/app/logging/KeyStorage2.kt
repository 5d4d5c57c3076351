/*
 * Supplies a byte-array key to ContextPrefsProvider from the given SharedPreferences: getKey
 * delegates to loadOrCreateKey, which returns the hex-decoded stored value if one exists, or else
 * generates a key, stores its hex form and returns it. Preference names are built from single
 * characters at runtime, and the companion computes prefKey once when the class loads.
 */
package app.logging

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.common.tools.HexUtils

class KeyStorage2(context: Context,
                             private val preferences: SharedPreferences) : ContextPrefsProvider(context) {

    companion object {
        @JvmField
        val prefKey: String

        init {
            val char0 = u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D().xor(0x9C699775.toInt()).toChar()
            val char1 = u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D().xor(0x7f185eaf).toInt()
            val char2 = char1.toChar()
            prefKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", char0, char2, u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D().xor(0xe746d24c.toInt()).toChar())
        }
    }

    override fun getKey(): ByteArray {
        return loadOrCreateKey()
    }

    // Returns the stored key, or generates a new one and persists it as hex.
    @SuppressLint("ApplySharedPref")
    fun loadOrCreateKey(): ByteArray {

        // A missing entry yields null, which is the only case that leads to generating a new key.
        val prevVal = preferences.getString(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D().xor(0x75619).toChar(), u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D().xor(0x7f185ecc).toChar(), u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D().xor(0xe746d24a.toInt()).toChar()), null)
        if (prevVal != null) {
            return HexUtils.toBytes(prevVal)
        }
        val newKey = generateKey()
        val char0 = u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D().xor(0x7f185eb7).toChar()
        val char1 = u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D().xor(0x7f185ee5).toChar()

        // commit writes synchronously and reports success, so a failed write is known before the
        // new key is handed out.
        val commitSuccessful = preferences.edit()
                .putString(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", char0, char1),
                        HexUtils.toHex(newKey))
                .commit()


        // A failed write ends in ApiException instead of returning a key that was not persisted.
        if (!commitSuccessful) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED)
        }
        return newKey
    }

}
