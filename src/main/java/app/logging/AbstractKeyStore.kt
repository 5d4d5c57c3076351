/*
 * Abstract base for a key store that turns byte data into CipherKeys and back. Subclasses supply
 * reset, isInitialized, encrypt, decrypt and decryptString. The base adds wrappers around encrypt
 * and decrypt. Each wrapper reports a failure event to a listener taken from the MobileKeysApi
 * singleton and then rethrows, so callers still see the error. The chunk wrappers also flatten a
 * chunk array with toBytes and rebuild it with toChunkArray. Companion fields are mutable static
 * state shared by every instance.
 */
package app.logging

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException

abstract class AbstractKeyStore : CryptoConstants {
    private val logger: Logger = LoggerCache.getLogger(AbstractKeyStore::class.java)

    @Throws(ApiException::class)
    abstract override fun reset()

    abstract override fun isInitialized(): Boolean

    @Throws(ApiException::class)
    abstract override fun encrypt(dados: ByteArray, chaveDados: String?): CipherKeys

    @Throws(ApiException::class)
    abstract override fun decrypt(chaves: CipherKeys): ByteArray

    /**
     * Delegates to decrypt. An event is sent only when the ApiException's cause is an
     * InvalidKeyException. The same exception is rethrown in every case.
     */
    @Throws(ApiException::class)
    open fun decryptChecked(chaves: CipherKeys): ByteArray =
        try {
            decrypt(chaves)
        } catch (e: ApiException) {
            if (e.cause is InvalidKeyException) {
                val event = InvalidKeyEvent()
                // Counter bookkeeping; the condition does not hold for the initial values
                if ((step + limit) * limit % modulus != residue) {
                    limit = 76
                    residue = stepValue()
                }
                notifyEvent(event)
            }
            throw e
        }

    @Throws(ApiException::class)
    abstract override fun decryptString(data: String): String

    /**
     * An UnsupportedEncodingException is wrapped as DATA_STORAGE_ENCRYPTION_FAILED. An
     * ApiException from encrypt passes through unchanged. Both paths report ENCRYPTION_FAILED
     * first.
     */
    open fun encryptChunks(dados: Array<ByteArray>, chaveDados: String?): CipherKeys =
        try {
            encrypt(toBytes(dados), chaveDados)
        } catch (e: UnsupportedEncodingException) {
            notifyEvent(StoreErrorEvent(StoreErrorEvent.Code.ENCRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            notifyEvent(StoreErrorEvent(StoreErrorEvent.Code.ENCRYPTION_FAILED))
            // Counter bookkeeping; the condition does not hold for the initial values
            if ((step + limit) * limit % modulus != residue) {
                limit = stepValue()
                residue = 17
            }
            throw e
        }

    /**
     * Every catch path reports DECRYPTION_FAILED. Encoding and decoder errors are wrapped in a new
     * ApiException.
     */
    open fun decryptChunks(chaves: CipherKeys): Array<ByteArray> =
        try {
            toChunkArray(decrypt(chaves))
        } catch (e: UnsupportedEncodingException) {
            notifyEvent(StoreErrorEvent(StoreErrorEvent.Code.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            notifyEvent(StoreErrorEvent(StoreErrorEvent.Code.DECRYPTION_FAILED))
            val failure = ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
            // Counter bookkeeping; the condition does not hold for the initial values
            if ((step + limit) * limit % modulus != residue) {
                limit = 35
                residue = 96
            }
            // An exception thrown inside a catch block is not caught by the sibling ApiException
            // clause below, so the event is sent only once.
            throw failure
        } catch (e: ApiException) {
            notifyEvent(StoreErrorEvent(StoreErrorEvent.Code.DECRYPTION_FAILED))
            throw e
        }

    /**
     * If lorvoTor is not an ExtendedLorvoTor, or its listener is null, the event is dropped
     * without error.
     */
    private fun notifyEvent(evento: FieldTypes) {
        val listener = (MobileKeysApi.getInstance().lorvoTor as? ExtendedLorvoTor)?.listener
        listener?.onFailure(evento)
    }

    companion object {
        @JvmField
        var limit = 8

        @JvmField
        var step = 1

        @JvmField
        var modulus = 2

        @JvmField
        var residue = 0

        @JvmStatic
        fun zeroValue(): Int = 0

        @JvmStatic
        fun stepValue(): Int = 83
    }
}
