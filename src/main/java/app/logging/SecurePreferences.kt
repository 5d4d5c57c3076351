/*
 * Opens an encrypted SharedPreferences file whose key names are encrypted deterministically with
 * AES256-SIV and whose values are encrypted with AES256-GCM, under the given master-key alias.
 */
package app.logging

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import java.io.IOException
import java.security.GeneralSecurityException

/** The SDK's encrypted preference files: androidx EncryptedSharedPreferences under a key-store alias. */
object SecurePreferences {
    /**
     * Creation throws GeneralSecurityException or IOException when the keys cannot be set up, and
     * callers must handle both.
     */
    @JvmStatic
    @Throws(GeneralSecurityException::class, IOException::class)
    fun open(context: Context, fileName: String, keyAlias: String): SharedPreferences =
        EncryptedSharedPreferences.create(
            fileName,
            keyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
}
