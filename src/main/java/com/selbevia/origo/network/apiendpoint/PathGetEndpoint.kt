/*
 * Builds a GET endpoint the same way NullablePathGetEndpoint does, but for a non-null path and
 * without call counters. The first pass sends each keyChars char through a char-to-long helper,
 * then through a mixing helper that also takes position, keyLong and key. The second pass narrows
 * those longs to chars, and CharDecoder.decode plus String.format with path give the result. The
 * Counter passed to a third helper after every char is what advances both passes. Helper Methods
 * are resolved on first use through ResourceLoader.loadClass and decodeName and kept in
 * ResourceLoader.methodCache under keys that NullablePathGetEndpoint also uses.
 */
package com.selbevia.origo.network.apiendpoint

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import com.d.cipher.Counter
import crypto.CharDecoder
import app.reflect.ResourceLoader
import java.lang.reflect.Method

/**
 * path is used only as the String.format argument in buildPath.
 */
class PathGetEndpoint(path: String) :
    OrigoApiEndpoint(
        buildPath(path), HttpMethod.GET
    ) {
    companion object {
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * Read at offset + index for each index below length, so once non-empty it must hold at
         * least 37 chars.
         */
        lateinit var keyChars: CharArray

        @JvmField
        var keyLong: Long

        /**
         * initKeyBytes runs before keyChars and keyLong are set, and all three must be ready
         * before the first buildPath.
         */
        init {
            initKeyBytes()
            keyChars = charArrayOf()
            keyLong = -1877581558359669556L
        }

        /**
         * Decodes the path format through reflectively resolved helpers and fills in [path].
         */
        private fun buildPath(path: String): String {
            // The format's chars are blank in the tree: it decodes nothing and yields what it is given.
            if (keyChars.isEmpty()) return path
            // View.getDefaultSize(0, 0) returns 0, since a measure spec of 0 is UNSPECIFIED mode,
            // so length is 37.
            val length = 37 - View.getDefaultSize(0, 0)
            val key = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 27554).toChar()
            // Color.green(0) is 0, so reading starts at keyChars[0].
            val offset = Color.green(0)
            val counter = Counter()
            val encoded = LongArray(length)
            counter.index = 0
            // The loop ends once counter.index reaches length; only the helper under -651387255
            // advances it.
            while (true) {
                val index = counter.index
                if (index >= length) {
                    val chars = CharArray(length)
                    counter.index = 0
                    while (true) {
                        val charIndex = counter.index
                        if (charIndex >= length) {
                            // path is the only format argument.
                            return String.format(CharDecoder.decode(chars), path)
                        }
                        chars[charIndex] = encoded[charIndex].toInt().toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            // This key is shared with the first-pass lookup and with
                            // NullablePathGetEndpoint, so one resolved Method serves all of them.
                            var method = cache[-651387255]
                            if (method == null) {
                                val owner = ResourceLoader.loadClass(
                                    86 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    18 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                    (TextUtils.indexOf("", '0') + 1).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                // start 0, seed 1 and size 0 give length 1 and value 110 - 2 =
                                // 108, so one byte is written and returned before keyBytes is
                                // read.
                                decodeName(first.toShort(), second.toShort(), (second - 1).toShort(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[-651387255] = method
                            }
                            (method as Method).invoke(null, counter, counter)
                        } catch (e: Throwable) {
                            // Rethrowing the cause unwraps InvocationTargetException so the
                            // helper's own exception reaches the caller.
                            throw e.cause ?: e
                        }
                    }
                }
                val ch = keyChars[offset + index]
                val cache = ResourceLoader.methodCache
                val charValue = try {
                    var method = cache[-1596305679]
                    if (method == null) {
                        val classId = Gravity.getAbsoluteGravity(0, 0) + 1026
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ResourceLoader.loadClass(
                            classId,
                            20 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (4204 - TextUtils.indexOf("", "")).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With seed 2, value is 106 and length is again 1.
                        decodeName(first.toShort(), second.toShort(), (second - 2).toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1596305679] = method
                    }
                    (method as Method).invoke(null, ch.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Captured before the advancing helper runs, so each char is mixed with its own
                // index.
                val position = counter.index.toLong()
                val keyValue = keyLong
                val mixed = try {
                    var method = cache[-748119529]
                    if (method == null) {
                        val owner = ResourceLoader.loadClass(
                            View.MeasureSpec.getSize(0) + 713,
                            19 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (TextUtils.indexOf("", '0') + 17965).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        // All-zero arguments give length 1 and value 110, the same single byte
                        // NullablePathGetEndpoint builds for this cache key.
                        decodeName(first.toShort(), second.toShort(), second.toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-748119529] = method
                    }
                    (method as Method).invoke(null, charValue, position, keyValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // encoded[index] holds the mixed long until the second pass narrows it.
                encoded[index] = mixed
                try {
                    var method = cache[-651387255]
                    if (method == null) {
                        val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 86
                        val length2 = TextUtils.getTrimmedLength("") + 18
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ResourceLoader.loadClass(
                            classId,
                            length2,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // These are the same arguments as the second-pass lookup, so both sites
                        // resolve the same name.
                        decodeName(first.toShort(), second.toShort(), (second - 1).toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-651387255] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        @JvmStatic
        fun initKeyBytes() {
            // decodeName reads keyBytes, so this must run before it does.
            keyBytes = byteArrayOf()
        }

        /**
         * Decodes a reflective method name from [keyBytes] into out[0].
         */
        @JvmStatic
        fun decodeName(start: Short, seed: Short, size: Short, out: Array<Any?>) {
            val bytes = keyBytes
            var value = 110 - seed * 2
            // length is 1 - size * 2, so a size above 0 makes it negative and ByteArray throws;
            // size 0 gives one byte.
            val length = 1 - size * 2
            var pos = 4 - start * 2
            val result = ByteArray(length)
            var i = 0
            if (bytes == null) {
                value = -pos + length
                pos++
            }
            while (true) {
                val next = i + 1
                result[i] = value.toByte()
                if (next == length) {
                    // The hibyte-0 String constructor maps each byte to a char from 0 to 255
                    // without a charset.
                    out[0] = java.lang.String(result, 0) as String
                    return
                }
                // The byte at pos is read before pos advances, so with start 0 the first byte read
                // is keyBytes[4], and it is subtracted from value.
                val b = bytes!![pos]
                pos++
                i = next
                value = -b + value
            }
        }
    }
}
