/*
 * Launches a coroutine that builds one MelSdsEntity and inserts it. The repository from
 * SecurePrefs supplies both the DAO and the string cipher. The secret key's string form is
 * encrypted with that cipher. The name is encoded with a charset and digested with MessageDigest,
 * then turned into a string by a reflectively loaded encoder and lowercased. The insert runs only
 * after both values exist, so a failed encryption or hash ends the coroutine without writing a
 * record.
 */
package app.crypto2

import app.reflect.ResourceLoader

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration

import com.selbevia.origo.analytics.data.sds.common.MelLorvoTorException
import com.selbevia.origo.analytics.data.sds.common.MelSecuredStorageErrorCode
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsEntity
import com.selbevia.origo.analytics.crypto.StringDecryptor

import java.lang.reflect.Method
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Stores one secured-storage entity: the secret key is encrypted, the name is hashed,
 * and the resulting record is inserted through the entity DAO.
 */
class EntityStoreLauncher(
    private val id: String,
    private val secretKey: Any,
    private val createdAt: Long,
    private val name: String,
) {
    /**
     * Returns the launched Job at once. All work and its failures happen inside the coroutine, so
     * exceptions reach the scope, not the caller of start.
     */
    fun start(scope: CoroutineScope): Job =
        scope.launch {
            // A null repository aborts before any encryption or DAO access, with an empty message.
            val persister = SecurePrefs.getRepository()
                ?: throw UninitializedPropertyAccessException("")

            val entityDao = persister.entityDao
            val cipher = persister.stringCipher

            // Encrypt the caller-supplied secret key with the storage cipher.
            val plainKey = secretKey.toString()
            // Any encryption Exception is rewrapped with the encryption error code, keeping only
            // the original message.
            val encryptedKey = try {
                cipher.encryptString(plainKey, cipher.secretKey, cipher.alias)
            } catch (e: Exception) {
                throw MelLorvoTorException(
                    MelSecuredStorageErrorCode.MEL_SDS_ENCRYPTION_ERROR,
                    e.message,
                )
            }

            // Hash the name and encode the digest; the charset and algorithm names
            // are obtained from the string decryptor at runtime.
            val hashedName = try {
                // decodeString writes its result into slot 0 of this one-element array, and the
                // later cast assumes it wrote a String.
                val charsetOut = arrayOfNulls<Any>(1)
                StringDecryptor.decodeString(
                    (TextUtils.indexOf("", '0', 0, 0) + 8).toByte(),
                    SystemClock.elapsedRealtimeNanos().compareTo(0L) + 4,
                    "",
                    charsetOut,
                )
                // Charset.forName throws if the name is unsupported, and the outer catch wraps
                // that.
                val charset = Charset.forName((charsetOut[0] as String).intern())
                val bytes = name.toByteArray(charset)

                val algorithmOut = arrayOfNulls<Any>(1)
                StringDecryptor.decodeString(
                    (47 - TypedValue.complexToFloat(0).compareTo(0.0f)).toByte(),
                    5 - (android.os.Process.myPid() shr 22),
                    "",
                    algorithmOut,
                )
                // getInstance throws NoSuchAlgorithmException for an unknown name.
                val digest = MessageDigest.getInstance((algorithmOut[0] as String).intern()).digest(bytes)

                // The encoder and its method are resolved through reflection.
                val encoder = (ResourceLoader.loadClass(
                    33 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    -1 - TextUtils.lastIndexOf("", '0', 0),
                    (TextUtils.getOffsetBefore("", 0) + 48222).toChar(),
                ) as Class<*>).getField("").get(null)

                val encoded = try {
                    // The reflected Method is cached under a fixed key, so later runs skip the
                    // class load and getMethod.
                    var method = ResourceLoader.methodCache[107753621]
                    if (method == null) {
                        method = (ResourceLoader.loadClass(
                            33 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (android.os.Process.getThreadPriority(0) + 20) shr 6,
                            (View.MeasureSpec.getSize(0) + 48222).toChar(),
                        ) as Class<*>).getMethod("", ByteArray::class.java)
                        ResourceLoader.methodCache[107753621] = method
                    }
                    (method as Method).invoke(encoder, digest) as String
                } catch (e: Throwable) {
                    // invoke wraps the target's exception in InvocationTargetException. Rethrowing
                    // the cause exposes the encoder's own error to the outer catch.
                    throw e.cause ?: e
                }

                // For example, an encoded digest "AB3F" is stored as "ab3f".
                encoded.lowercase(Locale.getDefault())
            } catch (e: Exception) {
                // Any Exception from hashing, including an unwrapped reflective one, leaves as a
                // RuntimeException, and no record is inserted.
                throw RuntimeException(e)
            }

            // The fields are passed as createdAt, id, encrypted key, hashed name, and a
            // one-element array is inserted.
            entityDao.insertAll(arrayOf(MelSdsEntity(createdAt, id, encryptedKey, hashedName)))
        }
}
