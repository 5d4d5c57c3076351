/*
 * Holds a request's type and SDK version strings as a Gson-annotated value object, with equality
 * and hashing over both fields and a custom text form. toString builds that form from three pieces
 * of text that decodeString produces, placing them around the two fields. decodeString maps a char
 * table, reads its input back to front while subtracting a shift, and reaches helper methods by
 * reflection. It looks each helper up once and keeps it in a shared cache keyed by integers. The
 * companion's initializer must run before any decoding, since it fills the key bytes, seed, table
 * and mode flags that decoding reads.
 */
package com.selbevia.origo.provisioning.data.request

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.d.cipher.Pair2
import app.reflect.ResourceLoader
import text.MessageBuilder
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Both properties are var, so equals and hashCode can change after construction; an instance must
 * not be changed while it is held as a map key or set element.
 */
data class IdentityPositioning(
  @SerializedName("type") var type: String,
  @SerializedName("sdkVersion") var sdkVersion: String
  ) {

    override fun toString(): String {
        val type = this.type
        val sdkVersion = this.sdkVersion
        // The capacity of 71 only presizes the builder; appending beyond it grows the buffer.
        val builder = StringBuilder(71)
        val firstOffset = 127 - TextUtils.getTrimmedLength("")
        val firstPart = arrayOfNulls<Any>(1)
        decodeString(null, firstOffset, null, "", firstPart)
        // The first decoded piece goes before type; intern() returns the pooled canonical instance
        // of that text.
        val withType = builder.append((firstPart[0] as String).intern()).append(type)
        val minVolume = AudioTrack.getMinVolume()
        // Adds the sign of the minimum volume (-1, 0 or 1) to 127; with a minimum volume of 0.0
        // the offset is 127.
        val secondOffset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 127
        val secondPart = arrayOfNulls<Any>(1)
        decodeString(null, secondOffset, null, "", secondPart)
        val withVersion = withType.append((secondPart[0] as String).intern()).append(sdkVersion)
        val thirdOffset = 127 - KeyEvent.keyCodeFromString("")
        val thirdPart = arrayOfNulls<Any>(1)
        decodeString(null, thirdOffset, null, "", thirdPart)
        // The third decoded piece and the assembled builder go to MessageBuilder.build, and its
        // return value becomes the text form.
        return MessageBuilder.build(thirdPart[0] as String, withVersion)
    }

    companion object {
        private var keyOffset: Int = 0

        private var useAltDecode: Boolean = false

        private var useForwardDecode: Boolean = false

        private var keyBytes: ByteArray? = null

        private var charTable: CharArray? = charArrayOf()

        private var cipherSeed: Int = 0

        /**
         * initKeys runs first so that keyBytes is non-null before decodeName can index it. These
         * private flags are assigned only here, so useAltDecode is true and every decodeString
         * call takes the byte-array branch.
         */
        init {
            initKeys()
            cipherSeed = -1833118135
            useForwardDecode = true
            charTable = charArrayOf()
            useAltDecode = true
        }

        // Builds a method name from the key bytes; the result is stored in result[0].
        private fun decodeName(seed: Short, lengthStep: Byte, start: Int, result: Array<Any?>) {
            // position starts at 4 - 3*start, and length is 4*lengthStep+1. In every shown call
            // lengthStep is 0, so length is 1 and last is 0; the loop stores the single byte
            // seed+113 and returns before reading any key byte.
            var position = 4 - start * 3
            val length = lengthStep * 4 + 1
            val key = keyBytes
            var value = seed + 113
            val nameBytes = ByteArray(length)
            val last = length - 1
            val index: Int
            var current: Int
            // This branch runs only if keyBytes is null. It advances the start position and seeds
            // value from last plus the old position instead of from seed.
            if (key == null) {
                val previous = position
                current = 0
                position++
                value = last + previous
            } else {
                current = 0
            }
            index = current
            current = index
            while (true) {
                nameBytes[current] = value.toByte()
                if (current == last) {
                    // Each byte becomes the char with the same unsigned value.
                    result[0] = String(nameBytes, Charsets.ISO_8859_1)
                    return
                }
                current++
                val step = key!![position]
                position++
                value += step
            }
        }

        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 144
        }

        // Decodes an obfuscated string literal; the result is stored in result[0].
        @Suppress("UNCHECKED_CAST")
        private fun decodeString(codes: IntArray?, offset: Int, chars: String?, data: String?, result: Array<Any?>) {
            val bytes = data?.toByteArray(charset(""))
            val text = chars?.toCharArray()
            val state = Pair2()
            var table = charTable
            // Each table char is replaced by the result of a reflected single-int method; an empty
            // table yields an empty mapped table and makes no reflective call.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                var index = 0
                while (index < size) {
                    val ch = table[index]
                    val mappedChar = try {
                        // The Method is looked up once per cache key and stored in
                        // ResourceLoader.methodCache; later calls reuse it, so the class and name
                        // are worked out only on a cache miss.
                        val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                        var method = cache[947494422]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val length = PointF.length(0.0f, 0.0f)
                            val loaded = ResourceLoader.loadClass(
                                zoomControlsTimeout.sign + 85,
                                18 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                                (Process.myTid() shr 22).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(1, 0, 0, name)
                            method = loaded.getMethod(name[0] as String, Int::class.java)
                            cache[947494422] = method
                        }
                        (method as Method).invoke(null, ch.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause, so an exception raised inside the reflected method
                        // surfaces instead of its reflection wrapper; a failure without a cause is
                        // rethrown as is.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }
            val seed = cipherSeed
            // shift is cipherSeed passed through another reflected single-int method, and it is
            // subtracted from every decoded char.
            val shift = try {
                val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                var method = cache[-1596037560]
                if (method == null) {
                    val first = 1025 - TextUtils.indexOf("", '0', 0, 0)
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val loaded = ResourceLoader.loadClass(
                        first,
                        20 - packedPosition.sign,
                        (View.MeasureSpec.getMode(0) + 4204).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(2, 0, 0, name)
                    method = loaded.getMethod(name[0] as String, Int::class.java)
                    cache[-1596037560] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Output index i takes input element last-i, so the input is read back to front. Each
            // byte is widened to Int, added to offset and used as a table index.
            if (useAltDecode) {
                state.first = bytes!!.size
                val decoded = CharArray(state.first)
                state.second = 0
                // The loop body never advances state.second itself. The loop ends only if the
                // reflected two-argument method, which receives state as both arguments, updates
                // it.
                while (state.second < state.first) {
                    val index = state.second
                    val end = state.first - 1
                    decoded[index] = table!![bytes[end - index] + offset] - shift
                    try {
                        val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                        var method = cache[1832922137]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                712 - TextUtils.lastIndexOf("", '0', 0),
                                19 - Color.blue(0),
                                (17963 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1832922137] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result[0] = String(decoded)
                return
            }
            // This branch runs only when useAltDecode is false; it subtracts offset from each char
            // code instead of adding it to a byte.
            if (useForwardDecode) {
                state.first = text!!.size
                val decoded = CharArray(state.first)
                state.second = 0
                while (state.second < state.first) {
                    val index = state.second
                    val end = state.first - 1
                    decoded[index] = table!![text[end - index].code - offset] - shift
                    try {
                        val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                        var method = cache[1832922137]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = ResourceLoader.loadClass(
                                714 - globalActionKeyTimeout.sign,
                                19 - Color.red(0),
                                ((Process.myTid() shr 22) + 17964).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1832922137] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result[0] = String(decoded)
                return
            }
            // The int-array branch advances its own index and records it in state.second on each
            // pass, with no reflected call.
            state.first = codes!!.size
            val decoded = CharArray(state.first)
            var index = 0
            while (true) {
                state.second = index
                var end = state.first
                if (index >= end) {
                    break
                }
                end--
                decoded[index] = table!![codes[end - index] - offset] - shift
                index++
            }
            result[0] = String(decoded)
        }
    }

    /**
     * Matches only another IdentityPositioning with equal type and sdkVersion strings; identity is
     * checked first as a shortcut.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is IdentityPositioning) {
            if (type != other.type) return false
            if (sdkVersion != other.sdkVersion) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Multiplies the type hash by 31 and adds the version hash; for example, hashes 2 and 5
        // give 67. Equal objects therefore always share a hash.
        val result = type.hashCode() * 31
        val versionHash = sdkVersion.hashCode()
        return result + versionHash
    }
}
