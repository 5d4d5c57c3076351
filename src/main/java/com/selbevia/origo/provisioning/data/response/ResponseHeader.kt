/*
 * ResponseHeader holds three status strings as a serializable value, with its own hash and text
 * form. toString decodes four label pieces through decodeString2 and interleaves them with the
 * field values, then hands the last piece and the builder to MessageBuilder.build. decodeString2
 * maps charTable through a reflectively found method, gets a mask by a second reflective call on
 * mykey, then reads its input backwards, turning each entry into a table char minus the mask. The
 * reflective methods are cached in ResourceLoader.methodCache under fixed keys, and decodeName
 * builds their names from nameBytes, so initNameData has to run first, which the companion init
 * does.
 */
package com.selbevia.origo.provisioning.data.response

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Pair2
import app.hashing.HashCombiner
import app.reflect.ResourceLoader
import text.MessageBuilder
import java.io.Serializable
import java.lang.reflect.Method

/**
 * Equality comes from the data class and compares all three fields; only hashCode and toString are
 * overridden.
 */
data class ResponseHeader(
    val statusCode: String,
    val statusMessage: String,
    val subStatusCode: String
) : Serializable {

    override fun hashCode(): Int {
        // Int arithmetic wraps on overflow, so a large product is still a valid hash.
        val result = statusCode.hashCode() * 31
        // The hash of statusCode times 31 goes to HashCombiner.combine with statusMessage and 31,
        // and the hash of subStatusCode is added to that result.
        return HashCombiner.combine(statusMessage, result, 31) + subStatusCode.hashCode()
    }

    override fun toString(): String {
        val statusCode = this.statusCode
        val statusMessage = this.statusMessage
        val subStatusCode = this.subStatusCode
        // 107 is only an initial capacity; the builder grows past it if the fields are longer.
        val builder = StringBuilder(107)

        val minVolume = AudioTrack.getMinVolume()
        // The sign of the volume, -1, 0 or 1, plus 127 gives an offset from 126 to 128; a volume
        // of 0.0f gives 127.
        val offset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 127
        val part = arrayOfNulls<Any>(1)
        // The decoded piece comes back in part[0] and is interned before it is appended.
        decodeString2(null, offset, null, "", part)
        val builder1 = builder.append((part[0] as String).intern()).append(statusCode)

        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // 128 minus the sign of the clock; a positive clock gives 127.
        val offset1 = 128 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
        val part1 = arrayOfNulls<Any>(1)
        decodeString2(null, offset1, null, "", part1)
        val builder2 = builder1.append((part1[0] as String).intern()).append(statusMessage)

        // Shifting right by 8 makes any scroll bar size below 256 contribute 0, so the offset is
        // 127.
        val offset2 = (ViewConfiguration.getScrollBarSize() shr 8) + 127
        val part2 = arrayOfNulls<Any>(1)
        decodeString2(null, offset2, null, "", part2)
        val builder3 = builder2.append((part2[0] as String).intern()).append(subStatusCode)

        // Any max key code below 65536 shifts to 0, giving 127.
        val offset3 = 127 - (KeyEvent.getMaxKeyCode() shr 16)
        val part3 = arrayOfNulls<Any>(1)
        decodeString2(null, offset3, null, "", part3)
        // The fourth piece is not appended here; MessageBuilder.build gets it with the builder,
        // and its result is returned.
        return MessageBuilder.build(part3[0] as String, builder3)
    }

    companion object {
        /**
         * decodeName reads from this array; it stays null until initNameData runs.
         */
        private var nameBytes: ByteArray? = null
        /**
         * Only bits 0 to 2 are used: masked with 5 and 6 to get decodeName seeds.
         */
        private var nameSeed = 0

        init {
            initNameData()
        }

        /**
         * Passed to the reflective mask method; its result is subtracted from every decoded char.
         */
        private var mykey = -1833118198
        /**
         * Checked after useByteDecoder, so while that flag is true this path never runs.
         */
        private var useAltDecoder = true
        private var charTable: CharArray? = charArrayOf()
        private var useByteDecoder = true

        @JvmStatic
        fun initNameData() {
            // With nameSeed 75, 75 and 5 is 1 and 75 and 6 is 2, so both seed-minus-offset pairs
            // give an offset of 0.
            nameBytes = byteArrayOf()
            nameSeed = 75
        }

        // Decodes an obfuscated string into obfCode[0].
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeString2(
            intArr: IntArray?,
            oB: Int,
            str1: String?,
            str: String?,
            obfCode: Array<Any?>
        ) {
            // bytes exist only for a non-null str and strArr only for a non-null str1; each
            // decoder path needs its own input.
            val bytes: ByteArray? = if (str != null) (str as java.lang.String).getBytes("") else null
            val strArr: CharArray? = str1?.toCharArray()
            // Serves as the loop cursor: first is the position, second is the length.
            val mpair = Pair2()

            var table = charTable
            // Each char of charTable is mapped through a reflective int method; only the local
            // table is replaced, charTable itself is unchanged.
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (j in 0 until length) {
                    val ch = table[j]
                    val charValue = try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[947494422]
                        // The first call loads the class and resolves the name, then stores the
                        // method so later calls skip this step.
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val clazz = ResourceLoader.loadClass(
                                86 - KeyEvent.getDeadChar(0, 0),
                                18 - ExpandableListView.getPackedPositionType(0L),
                                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            // Seed 1 and offset 0 give decodeName a length of 0, so the name is
                            // one character long.
                            val seed = (nameSeed and 5).toByte()
                            val nameOffset = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, nameOffset.toShort(), nameOffset.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[947494422] = method
                        }
                        (method as Method).invoke(null, ch.code) as Char
                    } catch (error: Throwable) {
                        // Unwraps failures of the reflective call
                        throw error.cause ?: error
                    }
                    decoded[j] = charValue
                }
                table = decoded
            }

            // The mask is fetched once per call and applies to all positions.
            val mask = try {
                val cache = ResourceLoader.methodCache
                var method = cache[-1596037560]
                if (method == null) {
                    val clazz = ResourceLoader.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 1027,
                        20 - View.resolveSize(0, 0),
                        (TextUtils.getTrimmedLength("") + 4204).toChar()
                    ) as Class<*>
                    // Seed 0 also gives a one-character name.
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed, seed.toShort(), seed.toInt(), name)
                    method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1596037560] = method
                }
                (method as Method).invoke(null, mykey) as Int
            } catch (error: Throwable) {
                throw error.cause ?: error
            }

            if (useByteDecoder) {
                // str must be non-null on this path, or the !! throws.
                mpair.second = bytes!!.size
                val ret = CharArray(mpair.second)
                mpair.first = 0
                while (mpair.first < mpair.second) {
                    val position = mpair.first
                    val end = mpair.second - 1
                    // Output is reversed: with 3 bytes, position 0 reads bytes[2] and position 2
                    // reads bytes[0]; oB is added to each byte to get the table index.
                    ret[position] = (table!![bytes[end - position] + oB].code - mask).toChar()
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[1832922137]
                        if (method == null) {
                            val clazz = ResourceLoader.loadClass(
                                TextUtils.lastIndexOf("", '0', 0) + 714,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 19,
                                (17963 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            val seed = (nameSeed and 6).toByte()
                            val nameOffset = (seed - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, nameOffset.toShort(), nameOffset.toInt(), name)
                            // The method takes two Objects and is invoked with the same pair
                            // twice; the loop depends on it raising first, or it never ends.
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1832922137] = method
                        }
                        // Advances the cursor to the next position
                        (method as Method).invoke(null, mpair, mpair)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                obfCode[0] = String(ret)
                return
            }

            if (useAltDecoder) {
                mpair.second = strArr!!.size
                val ret = CharArray(mpair.second)
                mpair.first = 0
                while (mpair.first < mpair.second) {
                    val position = mpair.first
                    val end = mpair.second - 1
                    // Here oB is subtracted from the char code instead of added.
                    ret[position] = (table!![strArr[end - position].code - oB].code - mask).toChar()
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[1832922137]
                        if (method == null) {
                            val clazz = ResourceLoader.loadClass(
                                713 - (ViewConfiguration.getTapTimeout() shr 16),
                                View.resolveSizeAndState(0, 0, 0) + 19,
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 17964).toChar()
                            ) as Class<*>
                            val seed = (nameSeed and 6).toByte()
                            val nameOffset = (seed - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, nameOffset.toShort(), nameOffset.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1832922137] = method
                        }
                        (method as Method).invoke(null, mpair, mpair)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                obfCode[0] = String(ret)
                return
            }

            // This path advances the position itself and copies it into mpair.first, with no
            // reflective call.
            mpair.second = intArr!!.size
            val res = CharArray(mpair.second)
            var position = 0
            while (true) {
                mpair.first = position
                if (position >= mpair.second) {
                    break
                }
                res[position] = (table!![intArr[mpair.second - 1 - position] - oB].code - mask).toChar()
                position++
            }
            obfCode[0] = String(res)
        }

        // Builds a reflective member name from nameBytes into out[0].
        private fun decodeName(seed: Byte, offset: Short, length: Int, out: Array<Any?>) {
            // A length of n yields 2n + 1 bytes; length 0 yields one.
            val size = length * 2 + 1
            var index = 4 - offset * 4
            val source = nameBytes
            var value = 115 - seed
            val result = ByteArray(size)
            val last = size - 1
            // With no source the start value and index shift, but only a one-byte name avoids
            // dereferencing source below.
            if (source == null) {
                value = index + -value
                index++
            }
            var position = 0
            while (true) {
                // toByte keeps the low 8 bits of the running value.
                result[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value += -source!![index]
                index++
            }
        }
    }
}
