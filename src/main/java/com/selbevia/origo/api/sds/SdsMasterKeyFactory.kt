/*
 * Builds an AES-256-GCM MasterKey from androidx.security.crypto as soon as the class is
 * constructed, with the key alias rebuilt at runtime rather than stored as a literal. initialize
 * runs two passes over a char array, and a shared Bounds object carries the key and the current
 * index between them and the reflected helpers. The first pass turns each char into a Long through
 * a reflectively loaded static method and XORs in the companion's mask. The second pass narrows
 * those Longs back to chars, and CharDecoder.decode turns the result into the alias. Resolved
 * Method objects are kept in ResourceLoader.methodCache under fixed integer keys, so each lookup
 * is done only once, and decodeString rebuilds method names from lookupBytes.
 */
package com.selbevia.origo.api.sds

import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.security.crypto.MasterKey
import com.d.cipher.Bounds
import app.log.CachingLoggerFactory
import app.logging.LoggerFactoryProvider
import org.slf4j.Logger
import app.reflect.ResourceLoader
import crypto.CharDecoder
import java.lang.reflect.Method

class SdsMasterKeyFactory(context: Context) {

    /**
     * The cast throws ClassCastException if the provider returns a factory of any other type.
     */
    val logger: Logger = (LoggerFactoryProvider.getLoggerFactory() as CachingLoggerFactory)
        .getLogger(SdsMasterKeyFactory::class.simpleName)

    init {
        // Because this runs during construction, any failure in decoding or key creation
        // propagates out of the constructor.
        initialize(context)
    }

    // Decodes the key alias through reflectively resolved helpers, then creates
    // an AES-256-GCM master key under that alias.
    private fun initialize(context: Context) {
        val maxVolume = AudioTrack.getMaxVolume()
        // The key is 51044 minus the sign of the maximum volume, so a positive maximum such as 1.0
        // gives 51043.
        val key = 51044 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val chars = "".toCharArray()
        val bounds = Bounds()
        bounds.key = key
        val length = chars.size
        val longs = LongArray(length)
        // Neither loop increments bounds.index itself, so each loop ends only when a reflected
        // call it makes changes that index.
        bounds.index = 0
        while (bounds.index < chars.size) {
            val index = bounds.index
            val ch = chars[index]
            val cache = ResourceLoader.methodCache
            val decoded = try {
                // On a cache miss the class is loaded once and its static (int, Object, Object)
                // method is stored under this key for later chars.
                var method = cache[-1118805687]
                if (method == null) {
                    val gravityOffset = Gravity.getAbsoluteGravity(0, 0) + 1276
                    val complexValue = TypedValue.complexToFloat(0)
                    method = (ResourceLoader.loadClass(
                        gravityOffset,
                        17 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                        (52868 - (Process.myTid() shr 22)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-1118805687] = method
                }
                (method as Method).invoke(null, ch.code, bounds, bounds) as Long
            } catch (e: Throwable) {
                // Reflection wraps the helper's own exception in a cause, so that cause is
                // rethrown, falling back to the wrapper if there is none.
                throw e.cause ?: e
            }
            // XORing with mask xor the constant undoes the per-char masking, and the result is
            // indexed like the source char.
            longs[index] = decoded xor (mask xor 0x9968523b407fe684uL.toLong())
            try {
                var method = cache[-1001046297]
                if (method == null) {
                    val decoderClass = ResourceLoader.loadClass(
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 652,
                        17 - TextUtils.getOffsetAfter("", 0),
                        (17075 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // With charCount 0 the buffer holds a single byte, so decodeString writes once
                    // and returns without reading the table.
                    decodeString(first, second, second.toInt(), name)
                    method = decoderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1001046297] = method
                }
                (method as Method).invoke(null, bounds, bounds)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val result = CharArray(length)
        bounds.index = 0
        while (bounds.index < chars.size) {
            val index = bounds.index
            // Only the low 16 bits of each Long survive the narrowing to Char.
            result[index] = longs[index].toInt().toChar()
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[-1001046297]
                if (method == null) {
                    // This is the same cache key the first pass fills, so this branch runs only if
                    // that pass never resolved the method.
                    val decoderClass = ResourceLoader.loadClass(
                        651 - TextUtils.indexOf("", '0', 0),
                        17 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (17075 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(first, second, second.toInt(), name)
                    method = decoderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1001046297] = method
                }
                (method as Method).invoke(null, bounds, bounds)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The decoded chars become the alias under which MasterKey.Builder creates or loads the
        // keystore entry.
        val masterKey = MasterKey.Builder(context, CharDecoder.decode(result))
        masterKey.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        masterKey.build()
    }

    companion object {
        @JvmField
        var lookupBytes: ByteArray? = null

        init {
            initLookup()
        }

        @JvmField
        var mask = -5576177504276729328L

        fun initLookup() {
            lookupBytes = byteArrayOf()
        }

        /**
         * Writes charCount*3+1 bytes and decodes them as ISO-8859-1, starting from class2*43+77
         * with the table cursor at class1+4.
         */
        fun decodeString(class1: Byte, class2: Byte, charCount: Int, result: Array<Any?>) {
            var hash = class1 + 4
            val table = lookupBytes
            var currentHash = class2 * 43 + 77
            val finalIndex = charCount * 3 + 1
            val resultBytes = ByteArray(finalIndex)
            var offset = -1
            val maxIndex = finalIndex - 1

            if (table == null) {
                currentHash += maxIndex
                offset = -1
            }

            while (true) {
                offset++
                resultBytes[offset] = currentHash.toByte()
                hash++
                if (offset == maxIndex) {
                    result[0] = String(resultBytes, Charsets.ISO_8859_1)
                    return
                }
                // The running value carries over, so each byte is the previous value plus the next
                // table entry, truncated to a byte when stored.
                currentHash = table!![hash] + currentHash
            }
        }
    }

}
