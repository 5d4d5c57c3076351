/*
 * Moves a 16-byte value out of a file and into encrypted preferences. getState opens the file
 * through a method looked up by name at runtime, reads 16 bytes, stores them hex-encoded in the
 * store returned by openPreferences, and after a successful commit makes a second reflective call
 * with the same context and name. Failures are mapped to results: a missing file gives
 * FileMissing, security and I/O errors are also reported to the SessionListener, and every other
 * exception ends in an ApiException.
 */
package app.logging

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.common.tools.HexUtils
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException
import org.slf4j.Logger

internal open class KeyFileStore(context: Context, private val errorReporter: SessionListener) : KeyStorage {

    private val appContext: Context = context
    private val logger: Logger = LoggerCache.getLogger(KeyFileStore::class.java)
    /**
     * Built once per instance from character codes and passed to both reflective calls, so the
     * read and the follow-up call use the same name.
     */
    private val keyName: String = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7567d).toChar(), (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d218.toInt()).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563f).toChar())

    override fun getState(): KeyStorage.Outcome {
        // Both the class and the parameter type are resolved by name at runtime. The method is
        // later invoked with appContext as receiver and keyName as argument, and its result is
        // cast to FileInputStream, so any other return type fails with ClassCastException in the
        // outer catch.
        val batchFile = Class.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e70).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eec).toChar()))
            .getMethod(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e92).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee3).toChar()), Class.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e9e).toChar(), (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24c.toInt()).toChar())))
        return try {
            try {
                (batchFile.invoke(appContext, keyName) as FileInputStream).use {
                    val random = ByteArray(16)
                    // A single read must fill all 16 bytes. A shorter file or a short read throws
                    // here, and extra bytes are ignored. The ApiException is then wrapped again by
                    // the outer catch.
                    if (it.read(random) != 16) throw ApiException(InternalErrorCode.INTERNAL_ERROR, u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185e50).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee6).toChar()))
                    // commit writes synchronously and returns false on failure. Sixteen bytes
                    // become a 32-character hex string.
                    val didCommit = openPreferences(appContext).edit().putString(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ee5).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75639).toChar()), HexUtils.toHex(random)).commit()
                    if (didCommit)
                    {
                        // Runs only after the value is committed, so the preferences already hold
                        // it when this call is made. Its Boolean result is not checked.
                        Class.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ed0).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar()))
                            .getMethod(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("", (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d211.toInt()).toChar(), (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997c1.toInt()).toChar(), (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563e).toChar()), Class.forName(u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2ee.toInt()).toChar(), (0x7563e xor u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D()).toChar())))
                            .invoke(appContext, keyName) as Boolean
                        KeyStorage.Outcome.Stored
                    } else
                    {
                        // The second reflective call is skipped on this path.
                        KeyStorage.Outcome.NotStored
                    }
                }
            } catch (e: InvocationTargetException) {
                // Reflection wraps whatever the invoked method throws. Unwrapping here lets the
                // outer when see a FileNotFoundException directly. A null cause makes !! throw
                // NullPointerException, which goes to the else branch.
                throw e.cause!!
            }
        } catch (e: Exception) {
            when (e) {
                is FileNotFoundException -> KeyStorage.Outcome.FileMissing
                else -> {
                    // Only GeneralSecurityException and IOException are reported. Other failures,
                    // such as ApiException or ClassCastException, skip the listener but are still
                    // rethrown.
                    val isDanger = if (e is GeneralSecurityException) {
                        val current = seed
                        if ((increment + current) * current % divisor != expectedRemainder) {
                            seed = constantTwentySix()
                            expectedRemainder = 33
                        }
                        true
                    } else {
                        e is IOException
                    }
                    if (isDanger) errorReporter.onFailure(StorageError(e, StorageError.StorageReason.IO_ERROR))
                    // Thrown on every non-missing-file failure, whether or not it was reported,
                    // with the original exception as cause.
                    throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
                }
            }
        }
    }

    /**
     * The file name and key are rebuilt from character codes on each call. Exceptions from
     * SecurePreferences.open propagate to getState's catch.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun openPreferences(context: Context): SharedPreferences {
        val fileName = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ec7).toChar(), (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185eed).toChar())
        val keyChar = (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997e6.toInt()).toChar()
        val keyMask = u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D()
        if ((constantOne() + seed) * seed % constantTwo() != constantZero()) {
            seed = constantTwentySix()
            expectedRemainder = 16
        }
        return SecurePreferences.open(context, fileName, u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("", keyChar, (keyMask xor 0x7563c).toChar()))
    }

    companion object {
        // State for always-false checks: (n + 1) * n is even, so with these values the branches never run.
        @JvmField var divisor = 2
        @JvmField var expectedRemainder = 0
        @JvmField var increment = 1
        @JvmField var seed = 75

        @JvmStatic fun constantTwo() = 2
        @JvmStatic fun constantZero() = 0
        @JvmStatic fun constantOne() = 1
        @JvmStatic fun constantTwentySix() = 26
    }
}
