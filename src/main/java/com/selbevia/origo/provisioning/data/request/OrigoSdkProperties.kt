/*
 * Holds an SDK version string that Gson reads and writes under the JSON key "version", with
 * equality and hashing based on that field alone. toString builds its text by placing the version
 * after a string produced by decrypt, then hands that builder and a second decrypt result to
 * MessageBuilder.build. The companion's init fills encodedBytes before anything else in it runs.
 * decrypt loads four helper methods by reflection, caching each in ResourceLoader.methodCache
 * under a fixed int key, and decodeString supplies their names from encodedBytes.
 */
package com.selbevia.origo.provisioning.data.request

import android.graphics.ImageFormat
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.d.cipher.Token
import app.reflect.ResourceLoader
import text.MessageBuilder
import java.lang.reflect.Method

/**
 * version is a var, so changing it after the object is placed in a hash-based collection changes
 * its hashCode and can make it unreachable there.
 */
data class OrigoSdkProperties(
    @SerializedName("version")
    var version: String,
) {

    override fun toString(): String {
        val version = this.version
        // 44 is only the builder's starting capacity; longer text still fits because the builder
        // grows.
        val builder = StringBuilder(44)
        val first = decrypt(
            "\u0000\u0000\u0000\u0000",
            (ImageFormat.getBitsPerPixel(0) + 47146).toChar(),
            "",
            "",
            155012613 - View.resolveSizeAndState(0, 0, 0)
        )
        // append returns the same builder, so prefixed is that StringBuilder, holding the first
        // decoded text followed by version.
        val prefixed = builder.append(first.intern()).append(version)
        val last = decrypt(
            "\u0000\u0000\u0000\u0000",
            (56670 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
            "",
            "",
            (ViewConfiguration.getTapTimeout() shr 16) - 2119335841
        )
        // MessageBuilder.build gets the second decoded string and the builder, not a String.
        return MessageBuilder.build(last, prefixed)
    }

    /**
     * Only version is compared, which matches hashCode below, so equal objects always share a
     * hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrigoSdkProperties) return false
        return version == other.version
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var encodedLength = 0

        /**
         * Runs once when the companion is initialised, so encodedBytes is set before decodeString
         * or decrypt can read it.
         */
        init {
            initEncodedBytes()
        }

        @JvmStatic
        fun initEncodedBytes() {
            encodedBytes = ByteArray(0)
            encodedLength = 225
        }

        // Rebuilds a method name from the running differences stored in encodedBytes.
        private fun decodeString(
            offsetA: Short,
            offsetB: Int,
            lengthAdjust: Short,
        ): String {
            val data = encodedBytes
            val result = ByteArray(1 - offsetA * 2)
            val resultLength = result.size - 1
            var i = offsetB + 65
            // Each step of lengthAdjust moves the read start back four bytes; lengthAdjust 0
            // starts reading at index 4.
            var dataIndex = -lengthAdjust * 4 + 4
            // With no table, the running value is lowered by the output length and reading starts
            // one byte later.
            if (data == null) {
                i -= resultLength
                dataIndex++
            }
            var j = 0
            while (true) {
                result[j] = i.toByte()
                if (j == resultLength) {
                    // Masking with 0xFF keeps each char in 0..255 even when the byte is negative.
                    return String(result.map { (0xFF and it.toInt()).toChar() }.toCharArray())
                } else {
                    i -= data!![dataIndex].toInt()
                    j++
                    dataIndex++
                }
            }
        }

        /**
         * These three keys are each XORed with kLong before being mixed into every output char of
         * decrypt.
         */
        private var KEY_INT = -405281843
        private var OFFSET = '\u306c'
        private var KEY_LONG = -8456772567366638643L

        // Decodes the suffix characters with a keystream produced by reflectively loaded helpers.
        private fun decrypt(
            prefix: String,
            offset: Char,
            suffix: String,
            key: String,
            payload: Int): String {
            val kArray = key.toCharArray()
            val pArray = prefix.toCharArray()
            val qArray = suffix.toCharArray()
            val wordCipher = Token()
            // Working copies keep the caller's strings unchanged while k and p are rewritten per
            // character.
            val k = kArray.clone()
            val p = pArray.clone()
            k[0] = (k[0].code xor offset.code).toChar()
            p[2] = (p[2].code + payload.toChar().code).toChar()
            val qLen = qArray.size
            val result = CharArray(qLen)
            val kLong: Long = 0x8AA38227E7D7E3CDUL.toLong()
            // The loop counter lives in the Token so the reflective helpers, which receive the
            // Token, can see the current position.
            wordCipher.position = 0
            // One output char is produced per suffix char, so an empty suffix returns an empty
            // string without any reflective call.
            while (wordCipher.position < qLen) {
                val cache = ResourceLoader.methodCache
                val n: Int = try {
                    // A Method is looked up only on a cache miss; later chars and later calls
                    // reuse the cached one.
                    var method = cache[868111226]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val target = ResourceLoader.loadClass(
                            713 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            19 - TextUtils.getOffsetBefore("", 0),
                            (TextUtils.indexOf("", "") + 17964).toChar()
                        ) as Class<*>
                        method = target.getMethod(decodeString(0, 1, 0), Any::class.java)
                        cache[868111226] = method
                    }
                    (method as Method).invoke(null, wordCipher) as Int
                } catch (t: Throwable) {
                    // Reflection wraps a helper's exception, so the cause is rethrown to surface
                    // the helper's own error.
                    throw t.cause ?: t
                }
                val z: Int = try {
                    var method = cache[-1543929734]
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            1105 - ExpandableListView.getPackedPositionChild(0L),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 20,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val first = encodedBytes!![0]
                        method = target.getMethod(
                            decodeString(0, first.toInt(), (first - 3).toByte().toShort()),
                            Any::class.java
                        )
                        cache[-1543929734] = method
                    }
                    (method as Method).invoke(null, wordCipher) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // position % 4 cycles through the first four key chars, e.g. position 5 reads
                // k[1].
                val scaledKey = k[wordCipher.position % 4].code * 0x7fce
                val prefixChar = p[n]
                try {
                    var method = cache[-706639657]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val target = ResourceLoader.loadClass(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1167,
                            17 - TextUtils.indexOf("", '0', 0),
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        method = target.getMethod(
                            decodeString(0, 0, 0),
                            Any::class.java,
                            Integer.TYPE,
                            Integer.TYPE
                        )
                        cache[-706639657] = method
                    }
                    (method as Method).invoke(null, wordCipher, scaledKey, prefixChar.code)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val scaledState = k[z].code * 0x7fce
                val stateChar = p[n]
                val c: Char = try {
                    var method = cache[882554922]
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            287 - View.MeasureSpec.getMode(0),
                            26 - ExpandableListView.getPackedPositionType(0L),
                            (37479 - KeyEvent.keyCodeFromString("")).toChar()
                        ) as Class<*>
                        method = target.getMethod(decodeString(0, 7, 0), Integer.TYPE, Integer.TYPE)
                        cache[882554922] = method
                    }
                    (method as Method).invoke(null, scaledState, stateChar.code) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // Writing back into p and k makes each later char depend on the ones already
                // decoded.
                p[z] = c
                k[z] = wordCipher.marker
                val position = wordCipher.position
                // The suffix char is XORed with k[z] and the three key fields, each first combined
                // with kLong and cut to 32 bits; the final toInt().toChar() keeps the low 16 bits.
                result[position] =
                    (k[z].code.toLong() xor qArray[position].code.toLong() xor (KEY_LONG xor kLong)
                            xor (KEY_INT.toLong() xor kLong).toInt().toLong()
                            xor (OFFSET.code.toLong() xor kLong).toInt().toChar().code.toLong()).toInt().toChar()
                // Advancing through the Token rather than a local keeps the helpers' view of the
                // position in step with the loop.
                wordCipher.position = position + 1
            }
            return String(result)
        }
    }
}
