/*
 * Models a user with a display name and a nested Name, which Gson maps from JSON and which can be
 * Java-serialized. Equality and hashing use both fields. toString builds its text from three
 * fragments that decode produces at runtime, each returned through a one-element array. decode
 * shifts and transforms a source string one character at a time, calling methods that it looks up
 * by reflection and caches in ResourceLoader.methodCache, then may rotate and reverse the result.
 * buildName builds the name of one of those methods from nameBytes.
 */
package com.selbevia.origo.provisioning.data.response

import app.reflect.ResourceLoader

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.cipher.state.RotationState
import com.google.gson.annotations.SerializedName
import text.MessageBuilder
import text.StringAppender
import java.io.Serializable
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Gson reads and writes these properties under the keys given in SerializedName, not under the
 * Kotlin property names.
 */
data class User(
    @SerializedName("displayName")
    var displayName: String,
    @SerializedName("name")
    var name: Name
) : Serializable {
    /**
     * Builds the text in three decode rounds: a prefix joined with displayName through
     * StringAppender, then a separator followed by name, then a suffix passed with the builder to
     * MessageBuilder. Each decode call writes its string into slot 0 of a new one-element array,
     * and that slot is cast back to String here.
     */
    override fun toString(): String {
        // A capacity of 57 only presizes the buffer, and longer output still grows it.
        val builder = StringBuilder(57)
        val cpuTime = Process.getElapsedCpuTime()
        val prefix = arrayOfNulls<Any>(1)
        decode(
            false,
            17 - View.MeasureSpec.makeMeasureSpec(0, 0),
            "",
            Color.blue(0) + 107,
            15 - cpuTime.sign,
            prefix
        )
        StringAppender.appendBoth(prefix[0] as String, builder, displayName)
        val separator = arrayOfNulls<Any>(1)
        decode(
            true,
            -16777209 - Color.rgb(0, 0, 0),
            "",
            SystemClock.elapsedRealtimeNanos().sign + 88,
            2 - Color.argb(0, 0, 0, 0),
            separator
        )
        // The separator is interned, so equal decoded separators share one String instance from
        // the JVM pool.
        val withName = builder.append((separator[0] as String).intern()).append(name)
        val suffix = arrayOfNulls<Any>(1)
        decode(
            false,
            1 - TextUtils.indexOf("", "", 0, 0),
            "",
            51 - Drawable.resolveOpacity(0, 0),
            KeyEvent.keyCodeFromString("") + 1,
            suffix
        )
        return MessageBuilder.build(suffix[0] as String, withName)
    }

    /**
     * Combines both field hashes with the multiplier 31. For example, hashes 2 and 5 give 31*2+5 =
     * 67. This matches equals, which compares the same two fields.
     */
    override fun hashCode(): Int {
        val result = displayName.hashCode()
        return 31 * result + name.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This type check also rejects null, because null is not a User.
        if (other !is User) return false
        if (displayName != other.displayName) return false
        if (name != other.name) return false
        return true
    }

    companion object {
        private val nameBytes: ByteArray = byteArrayOf()
        /**
         * Passed unchanged as the second int argument to the reflective per-character transform in
         * decode.
         */
        private val decodeKey = 778793617

        /**
         * Decodes [length] characters of [source]: each character is shifted by [offset] and transformed
         * through a reflectively loaded method, then the result is rotated by [rotation] and optionally reversed.
         * The decoded string is stored in [out].
         */
        private fun decode(reverse: Boolean, length: Int, source: String?, offset: Int, rotation: Int, out: Array<Any?>) {
            val chars = source?.toCharArray()
            val state = RotationState()
            var result = CharArray(length)
            state.index = 0
            // The loop never increments state.index itself. It ends only because the reflective
            // call at the end of each pass, which receives state twice, moves state.index forward.
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // The offset is added to the char code before the transform sees it. For example,
                // 'a' (97) with offset 3 becomes 100.
                result[index] = (offset + state.current.code).toChar()
                val methods = ResourceLoader.methodCache
                val transformed: Char
                try {
                    // The method is cached under a fixed int key, so the class load and getMethod
                    // run only on the first miss.
                    var transform = methods[740402885]
                    if (transform == null) {
                        val owner = ResourceLoader.loadClass(
                            Color.green(0),
                            17 - KeyEvent.getDeadChar(0, 0),
                            (KeyEvent.normalizeMetaState(0) + 14076).toChar()
                        ) as Class<*>
                        transform = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[740402885] = transform
                    }
                    transformed = (transform as Method).invoke(null, result[index].code, decodeKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException. Rethrowing the cause
                    // surfaces the underlying exception, and the wrapper itself is thrown only
                    // when it has no cause.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                result[index] = transformed
                try {
                    var advance = methods[1847850377]
                    if (advance == null) {
                        val owner = ResourceLoader.loadClass(
                            Drawable.resolveOpacity(0, 0) + 479,
                            27 - TextUtils.getOffsetBefore("", 0),
                            (43168 - Color.red(0)).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        // The method name comes from buildName, and the method is resolved with
                        // two Object parameters.
                        buildName(-1, 0, 0, methodName)
                        advance = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methods[1847850377] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Rotates left by rotation. With length 5 and shift 2, "abcde" becomes "cdeab". The
            // copy is needed because source and target overlap. rotation must not exceed length,
            // or arraycopy throws IndexOutOfBoundsException.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal runs after rotation, so "cdeab" becomes "baedc". This loop also relies on
            // the reflective call to advance state.index.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    try {
                        val methods = ResourceLoader.methodCache
                        var advance = methods[1847850377]
                        if (advance == null) {
                            val owner = ResourceLoader.loadClass(
                                479 - Color.red(0),
                                27 - KeyEvent.getDeadChar(0, 0),
                                (43168 - View.combineMeasuredStates(0, 0)).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            buildName(-1, 0, 0, methodName)
                            advance = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methods[1847850377] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                result = reversed
            }
            // The decoded text goes into out[0], which the caller casts to String.
            out[0] = String(result)
        }

        // Builds a method name from nameBytes, one character per byte with a zero high byte.
        private fun buildName(start: Short, sizeSeed: Byte, valueSeed: Short, out: Array<Any?>) {
            val table = nameBytes
            // The first byte is 4*valueSeed+120. Each later byte adds the next table entry to the
            // running value, and the value is truncated to a byte when stored.
            var value = valueSeed * 4 + 120
            // The name length is 1-4*sizeSeed, so sizeSeed 0 gives one character and negative
            // seeds give longer names. A positive seed makes the size negative, and then ByteArray
            // throws.
            val size = 1 - sizeSeed * 4
            // position is incremented before each read, so the first table read is at index
            // start+5.
            var position = start + 4
            val bytes = ByteArray(size)
            var index = 0
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                // This check runs right after a byte is stored, so a size of 1 returns before any
                // table read.
                if (next == size) {
                    // Masking with 0xff maps each byte to 0..255, so negative bytes become chars
                    // 128..255 instead of sign-extended values.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value += table[position]
                index = next
            }
        }
    }
}
