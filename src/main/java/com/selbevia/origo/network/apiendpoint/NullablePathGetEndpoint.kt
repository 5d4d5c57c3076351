/*
 * Builds a GET endpoint whose path comes from buildPath. The first pass takes length chars of
 * keyChars starting at offset. It turns each char into a long with one reflective helper, mixes
 * that long with the char's position, keyLong and key through a second helper, and stores the
 * result. The second pass narrows each long to a char, and CharDecoder.decode plus String.format
 * with path produce the result. A third helper runs with the shared Counter after each char in
 * both passes, and it is what moves counter.index forward. Helper Methods are resolved once
 * through ResourceLoader.loadClass and decodeName and cached in ResourceLoader.methodCache.
 */
package com.selbevia.origo.network.apiendpoint

import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Counter
import crypto.CharDecoder
import app.reflect.ResourceLoader
import java.lang.reflect.Method

/**
 * path may be null; buildPath uses it only as the String.format argument and never dereferences
 * it.
 */
class NullablePathGetEndpoint(path: String?) :
    OrigoApiEndpoint(
        buildPath(path),
        HttpMethod.GET
    ) {
    companion object {
        @JvmField
        var keyBytes: ByteArray? = null

        @JvmField
        var callIndex: Int

        @JvmField
        var callSlot: Int

        /**
         * Must hold at least offset + length chars, since the first pass reads keyChars[offset +
         * index] for every index below length.
         */
        lateinit var keyChars: CharArray

        @JvmField
        var keyLong: Long

        /**
         * initKeyBytes runs first so keyBytes is set before the helper lookups call decodeName.
         */
        init {
            initKeyBytes()
            callIndex = 0
            callSlot = 1
            keyChars = charArrayOf()
            keyLong = 1016587278469544281L
        }

        /**
         * Decodes the path format through reflectively resolved helpers and fills in [path].
         */
        private fun buildPath(path: String?): String {
            // length sets how many chars both passes handle and the sizes of encoded and chars.
            val length = TextUtils.indexOf("", "", 0, 0) + 7
            // key is handed to the mixing helper as its int code for every char.
            val key = (AndroidCharacter.getMirror('0').code + 14774).toChar()
            val offset = TextUtils.getOffsetBefore("", 0)
            val counter = Counter()
            val encoded = LongArray(length)
            counter.index = 0
            // The loop ends once counter.index reaches length; it never increments the index
            // itself but relies on the helper under -651387255.
            while (true) {
                val index = counter.index
                if (index >= length) {
                    val chars = CharArray(length)
                    counter.index = 0
                    // callIndex and callSlot are rewritten mod 128 here and per char, but nothing
                    // in the result reads them.
                    callIndex = (callSlot + 95) % 128
                    while (true) {
                        val charIndex = counter.index
                        if (charIndex < length) {
                            callSlot = (callIndex + 63) % 128
                            // Only the low 16 bits of each mixed long survive the cast.
                            chars[charIndex] = encoded[charIndex].toInt().toChar()
                            try {
                                val cache = ResourceLoader.methodCache
                                // The first pass uses the same key after each char, so one Method
                                // serves both loops once either site resolves it.
                                var method = cache[-651387255]
                                if (method == null) {
                                    val cpuTime = Process.getElapsedCpuTime()
                                    val owner = ResourceLoader.loadClass(
                                        (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 85,
                                        ExpandableListView.getPackedPositionChild(0L) + 19,
                                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                                    ) as Class<*>
                                    val seed = (keyBytes!![1] - 1).toByte()
                                    val size = (-seed).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    // decodeName's order is (size, seed, start), so the local size
                                    // + 1 lands in its size parameter and the local size lands in
                                    // start.
                                    decodeName((size + 1).toByte(), seed.toShort(), size.toShort(), name)
                                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache[-651387255] = method
                                }
                                (method as Method).invoke(null, counter, counter)
                                continue
                            } catch (e: Throwable) {
                                // Rethrowing the cause unwraps InvocationTargetException so the
                                // helper's own exception reaches the caller.
                                throw e.cause ?: e
                            }
                        }
                        // path is the only format argument.
                        return String.format(CharDecoder.decode(chars), path)
                    }
                }
                callSlot = (callIndex + 91) % 128
                val ch = keyChars[offset + index]
                val cache = ResourceLoader.methodCache
                val charValue = try {
                    // ResourceLoader.methodCache is the same map PathGetEndpoint uses, with this
                    // key for the same one-int lookup, so whichever class runs first resolves the
                    // Method for both.
                    var method = cache[-1596305679]
                    if (method == null) {
                        val classId = (ViewConfiguration.getLongPressTimeout() shr 16) + 1026
                        val group = 20 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ResourceLoader.loadClass(
                            classId,
                            group,
                            ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 4204).toChar()
                        ) as Class<*>
                        val seed = keyBytes!![1]
                        val size = (seed - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName((size + 1).toByte(), seed.toShort(), size.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1596305679] = method
                    }
                    (method as Method).invoke(null, ch.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position is read before the advancing helper runs, so each char is mixed with
                // its own index.
                val position = counter.index.toLong()
                val keyValue = keyLong
                val mixed = try {
                    var method = cache[-748119529]
                    if (method == null) {
                        val classId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 713
                        val complexValue = TypedValue.complexToFloat(0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ResourceLoader.loadClass(
                            classId,
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 19,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 17963).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val size = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // decodeName gets size 0, seed 0 and start -1, so length is 1 and value is
                        // 110; the single byte is written and returned before keyBytes is read.
                        decodeName((size + 1).toByte(), seed.toShort(), size.toShort(), name)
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
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ResourceLoader.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 86,
                            18 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val seed = (keyBytes!![1] - 1).toByte()
                        val size = (-seed).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName((size + 1).toByte(), seed.toShort(), size.toShort(), name)
                        val resolved = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-651387255] = resolved
                        method = resolved
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }

        /**
         * Decodes a reflective method name from [keyBytes] into out[0].
         */
        @JvmStatic
        fun decodeName(size: Byte, seed: Short, start: Short, out: Array<Any?>) {
            val bytes = keyBytes
            // length is always odd (size * 2 + 1). pos is bumped before each read, so the first
            // byte read is keyBytes[start + 5], and each byte read is subtracted from value.
            val length = size * 2 + 1
            var pos = start + 4
            var value = 110 - seed * 2
            val result = ByteArray(length)
            var i = -1
            val last = length - 1
            if (bytes == null) {
                value = last + -pos
                i = -1
            }
            while (true) {
                i++
                pos++
                result[i] = value.toByte()
                if (i == last) {
                    // The hibyte-0 String constructor maps each byte to a char from 0 to 255
                    // without a charset.
                    out[0] = java.lang.String(result, 0) as String
                    return
                }
                value += -bytes!![pos]
            }
        }
    }
}
