/*
 * Holds an id and a name as a Serializable value, with Gson mapping the fields from the JSON keys
 * "id" and "name", and offers accessors, setters, component functions, copy, equals and hashCode
 * over both fields. toString runs decodeString three times with fixed arguments and joins the
 * pieces around id and name through MessageBuilder. decodeString gets its per-character steps from
 * static methods loaded through ResourceLoader and cached in ResourceLoader.methodCache under
 * fixed integer keys, with the method names built by decodeName from the companion's name table.
 * Most members also rewrite the shared companion counters stateA and stateC, so their values
 * depend on call order across all instances.
 */
package com.selbevia.origo.provisioning.data.response

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import app.reflect.ResourceLoader

import com.d.cipher.Token

import com.google.gson.annotations.SerializedName

import text.MessageBuilder

import java.io.Serializable
import java.lang.reflect.Method

/**
 * Both fields are private vars that setId and setName can change after construction, which also
 * changes equals and hashCode for an instance already stored in a hash-based collection.
 */
class Organization(
    @SerializedName("id")
    private var id: String,

    @SerializedName("name")
    private var name: String
) : Serializable {

    /**
     * The builder receives the first decoded piece, then id, the second piece, then name; the
     * third piece and the builder go to MessageBuilder.build, whose return value is the result.
     */
    override fun toString(): String {
        val id = this.id
        val name = this.name
        val builder = StringBuilder(56)
        // View.MeasureSpec.getSize(0) is 0, so this seed is the char with code 37992.
        val seed = (37992 - View.MeasureSpec.getSize(0)).toChar()
        val group = ExpandableListView.getPackedPositionGroup(0L)
        val parts = arrayOfNulls<Any>(1)
        decodeString("\u0000\u0000\u0000\u0000", seed, "", "", group, parts)
        // The cast relies on decodeString having stored a String in parts[0]; intern returns the
        // pooled instance of that text.
        val builder1 = builder.append((parts[0] as String).intern()).append(id)
        val seed1 = TextUtils.getOffsetAfter("", 0).toChar()
        val offset1 = 1680955602 - TextUtils.getTrimmedLength("")
        val parts1 = arrayOfNulls<Any>(1)
        decodeString("\u0000\u0000\u0000\u0000", seed1, "", "", offset1, parts1)
        val builder2 = builder1.append((parts1[0] as String).intern()).append(name)
        // The key repeat delay shifted right by 16 is added to 105 to form this seed.
        val seed2 = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 105).toChar()
        val offset2 = 1658900902 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val parts2 = arrayOfNulls<Any>(1)
        decodeString("\u0000\u0000\u0000\u0000", seed2, "", "", offset2, parts2)
        val s = MessageBuilder.build(parts2[0] as String, builder2)
        // Only the shared counter stateC changes here; the returned string does not depend on it.
        val i2 = stateA + 93
        stateC = i2 % 128
        i2 % 2
        return s
    }

    /**
     * Shared by every instance: the name table read by decodeName, the counters and the constants
     * folded into each decoded char.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var loopCounter = 0
        private var loopState = 1
        private var stateA = 0
        private var stateC = 1
        /**
         * keyInt, keyChar and keyLong are each xored with KEY_MASK inside decodeString, and the
         * three results are xored into every output char.
         */
        private val keyInt = -1713804610
        private val keyChar = '\ue3cd'
        private val keyLong = -8456772567366638643L
        private val KEY_MASK = 0x8aa38227e7d7e3cdUL.toLong()

        /**
         * Runs on first use of the companion, so the name table exists before any decodeName call.
         */
        init {
            initNameTable()
        }

        /**
         * JvmStatic exposes this as a static method on Organization; each call replaces nameBytes
         * and nameSeed.
         */
        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 200
        }

        // Decodes an obfuscated string, resolving the cipher steps reflectively.
        private fun decodeString(key: String, seed: Char, data: String, mask: String, offset: Int, out: Array<Any?>) {
            // Key and mask are copied so the callers' strings stay unchanged; the copies then act
            // as state that every round rewrites.
            val maskChars = mask.toCharArray()
            val dataChars = data.toCharArray()
            val keyChars = key.toCharArray()
            val token = Token()
            val maskLength = maskChars.size
            val maskCopy = CharArray(maskLength)
            val keyLength = keyChars.size
            val keyCopy = CharArray(keyLength)
            System.arraycopy(maskChars, 0, maskCopy, 0, maskLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            // Seeds the state: seed is xored into the first mask char and offset is added to the
            // third key char.
            maskCopy[0] = (maskCopy[0].code xor seed.code).toChar()
            keyCopy[2] = keyCopy[2] + offset
            val dataLength = dataChars.size
            val result = CharArray(dataLength)
            // token.index drives the loop and selects the data char; result gets one char per data
            // char.
            token.index = 0
            while (token.index < dataLength) {
                val step = loopCounter + 69
                loopState = step % 128
                step % 2
                // Each lookup follows the same pattern: on a cache miss, load a class through
                // ResourceLoader.loadClass, build the method name with decodeName, resolve it with
                // getMethod and store it, so later rounds and calls reuse the cached Method.
                val methodCache = ResourceLoader.methodCache
                val first = try {
                    val args = arrayOf<Any?>(token)
                    var method = methodCache[868111226]
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // With positive CPU time and a zero fraction the arguments are 713, 19 and
                        // the char with code 17964, since Color.alpha(0) is 0.
                        val type = ResourceLoader.loadClass(
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 712,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 19,
                            (17964 - Color.alpha(0)).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, names)
                        method = type.getMethod(names[0] as String, Any::class.java)
                        methodCache[868111226] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val second = try {
                    val args = arrayOf<Any?>(token)
                    var method = methodCache[-1543929734]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ResourceLoader.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1105,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 19,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 3, names)
                        method = type.getMethod(names[0] as String, Any::class.java)
                        methodCache[-1543929734] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // token.index % 4 cycles through mask positions 0 to 3; the chosen mask char code
                // is scaled by 32718.
                val product = maskCopy[token.index % 4].code * 32718
                // first, returned by the first call, indexes keyCopy and must lie within the key
                // length.
                val keyValue = keyCopy[first]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = keyValue.code
                    args[1] = product
                    args[0] = token
                    var method = methodCache[-706639657]
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            Process.getGidForName("") + 1167,
                            66 - AndroidCharacter.getMirror('0').code,
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        val methodName = names[0] as String
                        val parameterTypes = arrayOf(Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        method = type.getMethod(methodName, *parameterTypes)
                        methodCache[-706639657] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val product1 = maskCopy[second].code * 32718
                val keyValue1 = keyCopy[first]
                val charValue = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = keyValue1.code
                    args[0] = product1
                    var method = methodCache[882554922]
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            287 - (Process.myTid() shr 22),
                            View.combineMeasuredStates(0, 0) + 26,
                            (37479 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 7, names)
                        val methodName = names[0] as String
                        val parameterTypes = arrayOf(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        method = type.getMethod(methodName, *parameterTypes)
                        methodCache[882554922] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // The char from the fourth call replaces the key char at position second, and
                // token.value replaces the mask char there, so the next round works on updated
                // state.
                keyCopy[second] = charValue
                val value = token.value
                maskCopy[second] = value
                val index = token.index
                // The output char is token.value xor the data char xor the folded constants;
                // toInt().toChar() keeps only the low 16 bits.
                result[index] = (
                    (value.code xor dataChars[index].code).toLong()
                        xor (keyLong xor KEY_MASK)
                        xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                        xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                    ).toInt().toChar()
                token.index = index + 1
                val next = loopCounter + 117
                loopState = next % 128
                next % 2
            }
            // The caller reads the decoded string back from out[0].
            out[0] = String(result)
        }

        // Builds a reflective member name from the name table.
        private fun decodeName(shift: Short, count: Int, base: Byte, out: Array<Any?>) {
            // Every call here passes shift 0 and count 0, so index starts at 3, length is 1 and
            // current is base + 65; the loop writes one byte and returns, giving one-char names:
            // base 0 gives "A", 1 "B", 3 "D" and 7 "H".
            var index = 3 - shift * 4
            val source = nameBytes
            val length = count * 3 + 1
            var current = base + 65
            val bytes = ByteArray(length)
            var position: Int
            // A null table adds length to current; with count 0 the table is never read.
            if (source == null) {
                position = 0
                current = length + current
            } else {
                position = 0
            }
            while (true) {
                // index is advanced before any read, so with shift 0 the first table byte read is
                // at position 4.
                index++
                val next = position + 1
                bytes[position] = current.toByte()
                if (next == length) {
                    // each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                val b = source!![index]
                position = next
                // Each later byte is the table byte added to the previous value, a running sum.
                current = b + current
            }
        }
    }

    /**
     * component1 and component2 support destructuring, as in val (id, name) = organization.
     */
    operator fun component1(): String {
        val i = stateC + 123
        stateA = i % 128
        val i1 = stateA
        i % 2
        val id = this.id
        val i4 = i1 + 123
        stateC = i4 % 128
        i4 % 2
        return id
    }

    operator fun component2(): String {
        val a = stateA
        val i = a + 83
        stateC = i % 128
        i % 2
        val name = this.name
        val i2 = a + 63
        stateC = i2 % 128
        i2 % 2
        return name
    }

    /**
     * Omitted arguments default to the current values, so copy() returns a new instance with equal
     * fields.
     */
    fun copy(id: String = this.id, name: String = this.name): Organization {
        val organization = Organization(id, name)
        val i = stateC + 5
        stateA = i % 128
        i % 2
        return organization
    }

    /**
     * After the identity and type checks, id and name are compared with Kotlin ==, which calls
     * String.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Organization) {
            val i = stateA + 117
            stateC = i % 128
            i % 2
            return false
        }
        if (id != other.id) {
            return false
        }
        if (name != other.name) {
            val i = stateC + 87
            stateA = i % 128
            i % 2
            return false
        }
        val i = stateA + 25
        stateC = i % 128
        if (i % 2 != 0) {
            return true
        }
        throw NullPointerException()
    }

    /**
     * getId and getName return the fields and rewrite stateA and stateC.
     */
    fun getId(): String {
        val i = stateA + 43
        stateC = i % 128
        val i1 = stateC
        i % 2
        val id = this.id
        val i4 = i1 + 39
        stateA = i4 % 128
        i4 % 2
        return id
    }

    fun getName(): String {
        val i = stateC + 33
        stateA = i % 128
        val i1 = stateA
        i % 2
        val name = this.name
        val i4 = i1 + 57
        stateC = i4 % 128
        i4 % 2
        return name
    }

    /**
     * Combines both fields as 31 * id.hashCode() + name.hashCode(); id "a" (97) and name "b" (98)
     * give 97 * 31 + 98 = 3105.
     */
    override fun hashCode(): Int {
        val i = stateA + 19
        stateC = i % 128
        i % 2
        val result = id.hashCode() * 31
        val hash = name.hashCode() + result
        val i5 = stateA + 107
        stateC = i5 % 128
        if (i5 % 2 != 0) {
            return hash
        }
        try {
            val i6 = 62 / 0
            return hash
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Assigning id changes the result of hashCode and equals.
     */
    fun setId(id: String) {
        val i = stateC + 95
        stateA = i % 128
        val i1 = if (i % 2 != 0) 1 else 0
        this.id = id
        if (i1 == 1) {
            val i2 = 69 / 0
        }
    }

    /**
     * Assigning name changes the result of hashCode and equals.
     */
    fun setName(name: String) {
        val i = stateA + 113
        stateC = i % 128
        i % 2
        this.name = name
        val i2 = stateC + 81
        stateA = i2 % 128
        i2 % 2
    }

}
