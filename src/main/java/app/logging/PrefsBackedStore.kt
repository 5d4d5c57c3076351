package app.logging

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The SDK's data store of devices without a platform key store (PreferencesKeyStore's default store): AES under
 * the key its provider hands out, taken once per store and dropped by reset(). */
class PrefsBackedStore(private val provider: ContextPrefsProvider) : AbstractKeyStore() {
    private var key: ByteArray? = null

    private fun key(): ByteArray = key ?: provider.getKey().also { key = it }

    private fun cipher(mode: Int, iv: ByteArray?): Cipher = Cipher.getInstance(TRANSFORMATION).apply {
        val spec = SecretKeySpec(key(), "AES")
        if (iv == null) init(mode, spec) else init(mode, spec, IvParameterSpec(iv))
    }

    override fun reset() {
        key = null
    }

    override fun isInitialized(): Boolean = key != null

    override fun encrypt(dados: ByteArray, chaveDados: String?): CipherKeys =
        try {
            val cipher = cipher(Cipher.ENCRYPT_MODE, null)
            CipherKeys(cipher.doFinal(dados), cipher.iv,
                CryptoConstants.CipherMode.parse(chaveDados, CryptoConstants.CipherMode.defaultName).name)
        } catch (e: GeneralSecurityException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        }

    override fun decrypt(chaves: CipherKeys): ByteArray =
        try {
            cipher(Cipher.DECRYPT_MODE, chaves.iv).doFinal(chaves.ciphertext)
        } catch (e: GeneralSecurityException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }

    /** One key only: the rotation has nothing to renew and names the other alias, as the platform store does. */
    override fun decryptString(data: String): String =
        CryptoConstants.CipherMode.parse(data, CryptoConstants.CipherMode.defaultName).inverse().name

    private companion object {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    }
}
