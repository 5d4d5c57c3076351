/*
 * Hashes a string to lowercase hex. digestHex gets a charset name and an algorithm name from
 * decodeString, encodes the input with that charset, digests it with MessageDigest and formats the
 * bytes with HexUtils. decodeString maps input bytes through charTable using three helper methods
 * it finds by reflection. It caches each Method in ResourceLoader.methodCache under a fixed int
 * key, so each lookup runs once. decodeName builds those method names from nameTable and nameSeed,
 * which initTables sets while the object initialises.
 */
package app.foreground

import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.reflect.ResourceLoader
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.d.cipher.Pair2
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale

object DigestUtil {
    @JvmField
    var nameTable: ByteArray? = null
    @JvmField
    var nameSeed = 0

    /**
     * Must stay below the nameTable and nameSeed declarations: Kotlin initialises in text order,
     * so placed above them it would be overwritten by null and 0.
     */
    init {
        initTables()
    }

    @JvmField
    var salt = -1833118120
    @JvmField
    var enabled = true
    @JvmField
    var charTable: CharArray? = CharArray(0)
    @JvmField
    var ready = true
    @JvmField
    var key = -405281843
    @JvmField
    var marker = '\u6589'
    @JvmField
    var nonce: Long = -8456772567366638643L

    @JvmStatic
    fun digestHex(s: String): String {
        val result: String
        try {
            val charsetName = arrayOfNulls<Any>(1)
            decodeString(ExpandableListView.getPackedPositionChild(0L) + 128, "", charsetName)
            // The charset and digest names are hidden strings, blank in the tree: no digest, a token of its argument.
            if ((charsetName[0] as String).isEmpty()) return s
            val charset = Charset.forName((charsetName[0] as String).intern())
            val bytes = s.toByteArray(charset)
            val algorithm = arrayOfNulls<Any>(1)
            decodeString((ViewConfiguration.getScrollDefaultDelay() shr 16) + 127, "", algorithm)
            val digest = MessageDigest.getInstance((algorithm[0] as String).intern()).digest(bytes)
            result = HexUtils.toHex(digest)!!.lowercase(Locale.getDefault())
        } catch (e: Exception) {
            // Any failure, such as an unknown charset or algorithm, reaches callers as an
            // unchecked RuntimeException wrapping the cause.
            throw RuntimeException(e)
        }
        return result
    }

    // Decodes an encoded string, resolving its helper methods reflectively and caching them.
    @JvmStatic
    fun decodeString(offset: Int, encoded: String, out: Array<Any?>) {
        // Its text is blank in the tree: it yields "" (decodes nothing).
        if (encoded.isEmpty()) return run { out[0] = "" }
        val bytes = encoded.toByteArray(charset(""))
        // Holds length and index for the output loop. The loop never advances index itself; the
        // step method invoked with this object does.
        val state = Pair2()
        var table = charTable
        // charTable is only read: the mapped characters go into a new local array, so the shared
        // table is unchanged. If charTable is null, the mapping is skipped and the later table
        // indexing throws NullPointerException.
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            var index = 0
            while (index < length) {
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(table[index].code)
                    val cache = ResourceLoader.methodCache
                    // On a cache miss the owning class is loaded, the method name is built by
                    // decodeName, and the Method taking one int is stored under the same key.
                    var method = cache[947494422]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ResourceLoader.loadClass(
                            86 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            TextUtils.getOffsetAfter("", 0) + 18,
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 49, 0, methodName)
                        method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        cache[947494422] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps what the callee throws, so the cause is rethrown to
                    // surface the original exception.
                    throw e.cause ?: e
                }
                decoded[index] = charValue
                index++
            }
            table = decoded
        }
        // The seed is derived once per call from salt and subtracted from every output character.
        val salt = this.salt
        val seed: Int
        try {
            val args = arrayOf<Any?>(salt)
            val cache = ResourceLoader.methodCache
            var method = cache[-1596037560]
            if (method == null) {
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val owner = ResourceLoader.loadClass(
                    1027 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                    TextUtils.indexOf("", "", 0, 0) + 20,
                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 4204).toChar()
                ) as Class<*>
                val methodName = arrayOfNulls<Any>(1)
                decodeName(0, (nameSeed ushr 1).toByte().toShort(), 0, methodName)
                method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                cache[-1596037560] = method
            }
            seed = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // When ready is false, both remaining paths throw NullPointerException, whatever enabled
        // holds.
        if (ready) {
            state.length = bytes.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val position = state.index
                // Bytes are read back to front, so with 3 bytes position 0 uses bytes[2]. A signed
                // byte plus offset picks the table slot: a byte of -5 with offset 128 reads index
                // 123.
                result[position] = table!![bytes[state.length - 1 - position] + offset] - seed
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ResourceLoader.methodCache
                    var method = cache[1832922137]
                    if (method == null) {
                        val complexValue = TypedValue.complexToFloat(0)
                        val owner = ResourceLoader.loadClass(
                            713 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                            TextUtils.indexOf("", '0', 0, 0) + 20,
                            (17964 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 48, 0, methodName)
                        method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache[1832922137] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
            return
        }
        if (enabled) {
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun initTables() {
        nameTable = byteArrayOf()
        nameSeed = 100
    }

    // Builds a method name from the name table.
    @JvmStatic
    fun decodeName(units: Int, base: Short, skip: Short, out: Array<Any?>) {
        var value = base + 65
        // Output is units * 4 + 1 bytes. With units 0 that is one byte, base + 65, and the loop
        // returns before reading the table.
        val length = units * 4 + 1
        val table = nameTable
        // index is incremented before each table read, so with skip 0 the first read is
        // nameTable[4].
        var index = 3 - skip * 4
        val bytes = ByteArray(length)
        var count = 0
        if (table == null) {
            // With no table, the start value becomes length minus itself; the table is still
            // needed for any byte after the first.
            value = length - value
        }
        while (true) {
            index++
            bytes[count] = value.toByte()
            if (++count == length) {
                // ISO_8859_1 maps each byte to one char; toByte keeps only the low 8 bits of
                // value.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -table!![index]
        }
    }

}
