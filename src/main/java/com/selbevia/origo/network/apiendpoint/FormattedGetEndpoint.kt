/*
 * FormattedGetEndpoint sets up a GET endpoint whose URL is a pattern rebuilt from encodedChars by
 * buildString and then passed to String.format with formatArg. buildString makes two passes over a
 * Counter. The first pass maps each encoded char through two reflectively resolved methods to a
 * long, using seed and seedChar, and advances the counter through a third method. The second pass
 * narrows each long to a char. Method lookups go through ResourceLoader.methodCache keyed by fixed
 * ints, with names built by decodeName from keyBytes, which the companion init sets. flowState and
 * flowCounter are shared mutable state that decides the branches in the second pass and before
 * formatting.
 */
package com.selbevia.origo.network.apiendpoint

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Counter
import app.reflect.ResourceLoader
import java.lang.reflect.Method

/**
 * buildString runs before the superclass constructor, and headers are passed through unchanged.
 */
class FormattedGetEndpoint(formatArg: String, headers: ArrayList<Pair<String, String>>) :
    OrigoApiEndpoint(buildString(formatArg), OrigoApiEndpoint.HttpMethod.GET, headers) {

    companion object {
        /**
         * Fields after the init block are assigned after initKeyBytes, in declaration order.
         */
        @JvmField
        var keyBytes: ByteArray? = null

        init {
            initKeyBytes()
        }

        /**
         * flowCounter and flowState are always written as % 128 of a non-negative sum, so they
         * stay in 0..127 across calls.
         */
        @JvmField
        var flowCounter: Int = 0

        @JvmField
        var flowState: Int = 1

        /**
         * buildString reads encodedChars from index offset through offset+length-1, so the array
         * needs at least that many entries.
         */
        @JvmField
        var encodedChars: CharArray = charArrayOf()

        /**
         * The second mixing method receives seed unchanged for every char, together with the
         * position and seedChar.
         */
        @JvmField
        var seed: Long = -8387577803130760009L

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }

        // Decodes a reflective method name from keyBytes.
        @JvmStatic
        fun decodeName(length: Byte, start: Int, offset: Int, out: Array<Any?>) {
            // decodeName writes length*2+1 bytes, starting at 110 - 2*start and subtracting
            // keyBytes[index] for each later byte, with index starting at 4 - 2*offset. Every call
            // here passes length 0 and offset 0, so size is 1 and only the first byte is written.
            val key = keyBytes
            var index = 4 - offset * 2
            var value = 110 - start * 2
            val size = length * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var pos = 0
            // When keyBytes is null, the first value becomes last - index and index moves on by
            // one. With size 1 and offset 0 that is 0 - 4 = -4, stored as the byte 0xFC.
            if (key == null) {
                val nextIndex = index + 1
                value = last - index
                index = nextIndex
            }
            while (true) {
                bytes[pos] = value.toByte()
                val nextPos = pos + 1
                // The exit test compares pos with last before any key read, so no delta is fetched
                // after the final byte.
                if (pos == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = key!![index]
                index++
                pos = nextPos
                value -= delta
            }
        }

        private fun buildString(formatArg: String): String {
            // For a pressed-state duration below 65536 the shift is 0, so length is 39.
            // resolveOpacity(0, 0) gives 0, so seedChar is 58771. indexOf finds no '0' in the
            // empty string and returns -1, so offset is 0.
            val length = (ViewConfiguration.getPressedStateDuration() shr 16) + 39
            val seedChar = (58771 - Drawable.resolveOpacity(0, 0)).toChar()
            val offset = TextUtils.indexOf("", '0', 0) + 1
            val counter = Counter()
            val decoded = LongArray(length)

            // Each char is mixed through reflectively resolved methods; the counter is advanced the same way.
            counter.value = 0
            while (counter.value < length) {
                val index = counter.value
                val encoded = encodedChars[offset + index]
                val methodCache = ResourceLoader.methodCache
                val mixed: Long = try {
                    val args = arrayOf<Any?>(encoded.code)
                    var method = methodCache.get(-1596305679)
                    if (method == null) {
                        // myTid() shr 22 is 0 for thread ids below 4194304, giving classId 1026.
                        // Converting 0 quarter-seconds yields 0.0, so the third argument is char
                        // 4204.
                        val classId = 1026 - (android.os.Process.myTid() shr 22)
                        val nameLength = 20 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ResourceLoader.loadClass(
                            classId, nameLength,
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 4204).toChar()
                        ) as Class<*>
                        val start = 2.toByte()
                        val size = (start - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(size, start.toInt(), size.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        methodCache.put(-1596305679, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }

                // The position is read from counter before the counter call below, so each mixed
                // value is paired with its own index.
                val position = counter.value.toLong()
                val currentSeed = seed
                val result: Long = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = seedChar.code
                    args[2] = currentSeed
                    args[1] = position
                    args[0] = mixed
                    var method = methodCache.get(-748119529)
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            712 - ImageFormat.getBitsPerPixel(0),
                            Color.rgb(0, 0, 0) + 16777235,
                            (17964 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val start = 0.toByte()
                        val size = start
                        val name = arrayOfNulls<Any>(1)
                        decodeName(size, start.toInt(), size.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.java, Long::class.java, Long::class.java, Int::class.java
                        )
                        methodCache.put(-748119529, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // decoded keeps one long per position so the second pass can narrow each
                // independently.
                decoded[index] = result

                try {
                    val args = arrayOfNulls<Any>(2)
                    // The same counter object fills both parameters of the resolved method.
                    args[1] = counter
                    args[0] = counter
                    var method = methodCache.get(-651387255)
                    if (method == null) {
                        val classId = 85 - MotionEvent.axisFromString("")
                        val nameLength = 18 - Drawable.resolveOpacity(0, 0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ResourceLoader.loadClass(
                            classId, nameLength,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        ) as Class<*>
                        val start = 1.toByte()
                        val size = (start - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(size, start.toInt(), size.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-651387255, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            // In the second pass each long is narrowed by toInt().toChar(), keeping its low 16
            // bits; for example 0x10041 becomes 'A'.
            val chars = CharArray(length)
            counter.value = 0
            while (counter.value < length) {
                val index = counter.value
                // flowState + 5 picks the branch. With flowState 1, next is 6, which is even, so
                // the lower path runs and flowCounter becomes 6. Both paths store the same char
                // and use cache id -651387255, which the first pass shares, so its cached method
                // is reused.
                val next = flowState + 5
                flowCounter = next % 128
                if (next % 2 != 0) {
                    chars[index] = decoded[index].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = counter
                        args[0] = counter
                        val methodCache = ResourceLoader.methodCache
                        var method = methodCache.get(-651387255)
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ResourceLoader.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 86,
                                18 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val start = 1.toByte()
                            val size = (start - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(size, start.toInt(), size.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(-651387255, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    94 / 0
                    continue
                }
                chars[index] = decoded[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = counter
                    args[0] = counter
                    val methodCache = ResourceLoader.methodCache
                    var method = methodCache.get(-651387255)
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ResourceLoader.loadClass(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 86,
                            TextUtils.getCapsMode("", 0, 0) + 18,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val start = 1.toByte()
                        val size = (start - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(size, start.toInt(), size.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-651387255, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            // With flowCounter 6, next is 63, which is odd, so the pattern is formatted and
            // flowState becomes 63.
            val pattern = String(chars)
            val next = flowCounter + 57
            flowState = next % 128
            if (next % 2 != 0) {
                // The pattern is interned before formatting. formatArg is the only argument
                // supplied, so the pattern's format specifiers can refer to it alone.
                return String.format(pattern.intern(), formatArg)
            }
            throw NullPointerException()
        }
    }
}
