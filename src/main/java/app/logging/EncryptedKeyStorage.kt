/*
 * Encrypts and decrypts byte arrays with symmetric keys held in a KeyStore, each key filed under
 * an alias taken from a CryptoConstants.CipherMode name. The public encrypt resolves a mode name
 * to an alias, gets the key through loadOrCreateKey, streams the data through a fresh cipher in
 * wrap, and returns ciphertext, IV and alias together as CipherKeys. Decrypt reverses this using
 * the alias and IV stored in that CipherKeys. The key store is a lazily loaded companion property,
 * so every instance shares one store and its entries. Failures on the public paths surface as
 * ApiException carrying an operation-specific error code.
 */
package app.logging

import android.annotation.TargetApi
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import org.slf4j.Logger

@TargetApi(Build.VERSION_CODES.M)
open class EncryptedKeyStorage constructor(private val preferences: SharedPreferences) :
        AbstractKeyStore() {
    private val logger: Logger = LoggerCache.getLogger(EncryptedKeyStorage::class.java)

    // Chunk size candidates; the first one whose predicate holds wins, otherwise 16 KiB is used.
    private val candidates = listOf(Candidate({ false }, 2048))
    /**
     * The only candidate's predicate returns false, so firstOrNull yields null and chunkSize
     * becomes 16 * 1024 = 16384 bytes, the buffer size wrap hands to copyTo.
     */
    private val chunkSize = candidates.firstOrNull { it.predicate() }?.priority
            ?: 16 * 1024

    /**
     * Pairs a condition, evaluated once when chunkSize is initialised, with the size used if it
     * holds; priority is a byte count, not an ordering.
     */
    data class Candidate(
            val predicate: () -> Boolean,
            val priority: Int
    )

    /**
     * Returns false on every call, whatever the key store holds.
     */
    public override fun isInitialized(): Boolean = false

    /**
     * Streams input through the already initialised cipher into memory, chunkSize bytes at a time.
     * Closing the CipherOutputStream finalises the cipher, so the last block only reaches
     * byteStream at close; reading byteStream before close would return incomplete output.
     */
    private fun wrap(cipher: Cipher, input: ByteArray): ByteArray {
        var outputStream: CipherOutputStream? = null
        try {
            val inputStream = ByteArrayInputStream(input)
            val byteStream = ByteArrayOutputStream()
            outputStream = CipherOutputStream(byteStream, cipher)
            inputStream.copyTo(outputStream, chunkSize)
            inputStream.close()
            outputStream.close()
            return byteStream.toByteArray()
        } catch (e: Throwable) {
            // If copyTo or close throws, closing is tried again so the cipher stream is not left
            // open before the original throwable propagates.
            try {
                outputStream?.close()
            } catch (closeError: IOException) {
                // A failure while closing is ignored; the original error is rethrown.
            }
            throw e
        }
    }

    /**
     * Uses a new cipher in decrypt mode with the IV recorded at encryption time; ciphertext, key
     * and IV must all come from the same encrypt call. Only security and I/O failures are
     * translated to DATA_STORAGE_DECRYPTION_FAILED here; anything else propagates to the public
     * decrypt, which wraps it as well.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun decrypt(input: ByteArray, key: Key, iv: ByteArray): ByteArray = try {
        createCipher().apply {
            init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        }.let { wrap(it, input) }
    } catch (e: GeneralSecurityException) {
        throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
    } catch (e: IOException) {
        throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
    }

    /**
     * Passes no IV to init, so the IV the cipher ends up using is read back from it.iv after wrap
     * and stored next to the ciphertext and alias, giving decrypt everything it needs to rebuild
     * the same parameters.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun encrypt(input: ByteArray, key: Key, alias: String): CipherKeys =
            try {
                createCipher().apply {
                    init(Cipher.ENCRYPT_MODE, key)
                }.let { Pair(wrap(it, input), it.iv) }
                        .let { CipherKeys(it.first, it.second, alias) }
            } catch (e: InvalidKeyException) {
                // An invalid key becomes a RuntimeException whose message joins fixed text with
                // the alias, the key's algorithm, its format and its encoded length; when encoded
                // is null, a fixed string stands in for the length.
                throw RuntimeException(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e1b).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar()) + alias +
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7568c).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e51).toChar(),
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24a.toInt()).toChar()) + key.algorithm +
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e49).toChar(),
                                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699737.toInt()).toChar()) + key.format +
                        u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756e3).toChar(),
                                (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()) +
                        (key.encoded?.size?.toString() ?: u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2a1.toInt()).toChar(),
                                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d282.toInt()).toChar(),
                                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar())), e)
            } catch (e: GeneralSecurityException) {
                // Other security and I/O failures are wrapped unchanged; the public encrypt then
                // converts every one of them to DATA_STORAGE_ENCRYPTION_FAILED.
                throw RuntimeException(e)
            } catch (e: IOException) {
                throw RuntimeException(e)
            }

    /**
     * Open so a subclass can supply another cipher; each call returns a new instance, which both
     * encrypt and decrypt initialise themselves, since a Cipher carries mode and IV state.
     */
    @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class)
    open fun createCipher(): Cipher = Cipher.getInstance(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75637).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()))

    /**
     * A KeyStoreException is reported as absence, so callers such as deleteKey never see it.
     */
    open fun hasAlias(alias: String): Boolean = try {
        keyStore.containsAlias(alias)
    } catch (expected: KeyStoreException) {
        false
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Throws(NoSuchProviderException::class, NoSuchAlgorithmException::class,
            InvalidAlgorithmParameterException::class)
    /**
     * Builds a spec bound to alias, allowing both encryption and decryption, with keySize 128 bits
     * and no user authentication, then generates the key from it. loadOrCreateKey and decrypt look
     * the key up again by this same alias.
     */
    open fun generateKey(alias: String): Key {
        return KeyGenerator.getInstance(
                u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2ee.toInt()).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar()),
                u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756a0).toChar(),
                        (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75696).toChar(),
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar())).let { keyGenerator ->
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997c6.toInt()).toChar(),
                            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d26d.toInt()).toChar(),
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar()))
                    .setEncryptionPaddings(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699750.toInt()).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()))
                    .setUserAuthenticationRequired(false)
                    .setRandomizedEncryptionRequired(false)
                    .setKeySize(keySize)
                    .build()
                    .let { parameterSpec ->
                        keyGenerator.init(parameterSpec)
                        keyGenerator.generateKey()
                    }
        }
    }

    /**
     * Checks hasAlias first, so deleting an alias that is not there does nothing; if deleteEntry
     * throws, the entry stays as it was and no error reaches the caller.
     */
    open fun deleteKey(alias: String) {
        try {
            if (hasAlias(alias)) keyStore.deleteEntry(alias)
        } catch (e: KeyStoreException) {
            // A failed deletion is ignored.
        }
    }

    @Throws(UnrecoverableKeyException::class, NoSuchAlgorithmException::class, KeyStoreException::class,
            NoSuchProviderException::class, InvalidAlgorithmParameterException::class)
    /**
     * Returns the stored key, or generates one when getKey yields null. If the key for an alias is
     * missing at decrypt time, a new key is generated, and the old ciphertext cannot be decrypted
     * with it.
     */
    open fun loadOrCreateKey(alias: String): Key =
            keyStore.getKey(alias, null)?.let { key ->
                if (keyStore.containsAlias(alias)) key
                else generateKey(alias)
            } ?: generateKey(alias)

    /**
     * Passes cipherName, which may be null, to CipherMode.parse with defaultName as fallback, and
     * uses the resulting mode's name as the alias for both the key lookup and the returned
     * CipherKeys. Any exception, including the RuntimeException from the private encrypt, becomes
     * DATA_STORAGE_ENCRYPTION_FAILED.
     */
    override fun encrypt(input: ByteArray, cipherName: String?): CipherKeys =
            try {
                cipherName.let { CryptoConstants.CipherMode.parse(it, CryptoConstants.CipherMode.defaultName).name }
                        .let { alias -> Pair(loadOrCreateKey(alias), alias) }
                        .let { encrypt(input, it.first, it.second) }
            } catch (ex: Exception) {
                throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, ex)
            }

    /**
     * Takes the alias from cipherKeys rather than a mode name, so data is always decrypted with
     * the key of the mode that encrypted it.
     */
    override fun decrypt(cipherKeys: CipherKeys): ByteArray =
            try {
                cipherKeys.alias.let { loadOrCreateKey(it) }
                        .let { decrypt(cipherKeys.ciphertext, it, cipherKeys.iv) }
            } catch (ex: Exception) {
                throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, ex)
            }

    /**
     * Decrypts nothing: it parses inputName, takes the inverse mode, replaces that mode's key with
     * a new one and returns the inverse mode's name. Data encrypted under that alias before this
     * call cannot be decrypted afterwards.
     */
    override fun decryptString(inputName: String): String =
            try {
                CryptoConstants.CipherMode.parse(inputName, CryptoConstants.CipherMode.defaultName)
                        .inverse().name
                        .also {
                            // Deletion has to come first; without it, loadOrCreateKey would just
                            // return the existing key instead of creating a new one.
                            deleteKey(it)
                            loadOrCreateKey(it)
                        }
            } catch (ex: Exception) {
                throw ApiException(InternalErrorCode.INTERNAL_ERROR, ex)
            }

    /**
     * Deletes the key of every CipherMode value, then removes one preference entry. Because commit
     * writes synchronously, the entry is gone by the time reset returns, and any failure is
     * reported as INTERNAL_ERROR.
     */
    override fun reset() {
        try {
            CryptoConstants.CipherMode.values().forEach { deleteKey(it.name) }
            preferences.edit().remove(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                    (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185efd).toChar(),
                    (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar())).commit()
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    companion object {
        private val keySize = 128
        private val prefix = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997b1.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997ab.toInt()).toChar(),
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699730.toInt()).toChar())
        private val separator = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
                (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997fb.toInt()).toChar(),
                (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75647).toChar(),
                (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar())
        /**
         * Loaded on first access from any instance. Kotlin's lazy does not cache a thrown
         * exception, so if loadKeyStore fails, the next access tries the load again.
         */
        private val keyStore: KeyStore by lazy { loadKeyStore() }

        /**
         * load(null) initialises a store that manages its own entries, with no stream or password.
         * Any failure is reported as DATA_STORAGE_DECRYPTION_FAILED, whichever operation triggered
         * the first load.
         */
        private fun loadKeyStore(): KeyStore =
                try {
                    KeyStore.getInstance(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
                            (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e44).toChar(),
                            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75638).toChar())).apply { load(null) }
                } catch (e: Exception) {
                    throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
                }
    }
}
