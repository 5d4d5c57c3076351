/*
 * Holds a response's status code, message and sub-status code as an immutable serializable value,
 * with equality and hashing over those three fields. toString assembles its text from labels that
 * the companion's decode produces at runtime, each label followed by the matching field, and
 * passes the buffer to MessageBuilder.build with a last decoded piece. decode transforms
 * characters through static methods it looks up by reflection via ResourceLoader and caches in
 * ResourceLoader.methodCache, then rotates and optionally reverses them. decodeString supplies a
 * method name from a byte table that the companion init sets before any decode call, and decode's
 * counters live in shared companion state.
 */
package com.selbevia.origo.sso.response

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.LevelState
import app.reflect.ResourceLoader
import text.MessageBuilder
import java.io.Serializable
import java.lang.reflect.Method

/**
 * ResponseHeader contains the status information of a response.
 */
data class ResponseHeader(
    val statusCode: String,
    val statusMessage: String,
    val subStatusCode: String
) : Serializable {

    /**
     * overrides toString method of Object
     *
     * @return string representation of the object
     */
    override fun toString(): String {
        // Capacity 107 only presizes the buffer; it grows if the labels and fields are longer.
        val builder = StringBuilder(107)
        // Each decode call writes its string into slot 0 of a fresh one-element array, which is
        // read back and cast to String right after.
        val statusCodeLabel = arrayOfNulls<Any>(1)
        decode(
            true,
            26 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            "",
            242 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 24,
            statusCodeLabel
        )
        // intern() returns the pooled instance of the decoded label, so repeated toString calls
        // share one copy of each label text.
        builder.append((statusCodeLabel[0] as String).intern()).append(statusCode)
        val statusMessageLabel = arrayOfNulls<Any>(1)
        decode(
            false,
            16 - Gravity.getAbsoluteGravity(0, 0),
            "",
            238 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 15,
            statusMessageLabel
        )
        builder.append((statusMessageLabel[0] as String).intern()).append(statusMessage)
        val subStatusCodeLabel = arrayOfNulls<Any>(1)
        decode(
            true,
            16 - View.MeasureSpec.makeMeasureSpec(0, 0),
            "",
            android.os.Process.getElapsedCpuTime().compareTo(0L) + 235,
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 4,
            subStatusCodeLabel
        )
        builder.append((subStatusCodeLabel[0] as String).intern()).append(subStatusCode)
        // The sign test below folds this float into -1, 0 or 1 before it is subtracted.
        val complexValue = TypedValue.complexToFloat(0)
        val closingLabel = arrayOfNulls<Any>(1)
        decode(
            true,
            1 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
            "",
            android.os.Process.getElapsedCpuTime().compareTo(0L) + 183,
            (android.os.Process.myPid() shr 22) + 1,
            closingLabel
        )
        // The last decoded piece and the filled builder go to MessageBuilder.build, whose result
        // is returned unchanged.
        return MessageBuilder.build(closingLabel[0] as String, builder)
    }

    /**
     * Overrides the equals behavior of the Object, to compare by the data class entities
     *
     * @param other Object to compare with
     * @return True, if the object is equal to the current instance, otherwise false
     */
    override fun equals(other: Any?): Boolean {
        // Identity short-circuits first; any non-ResponseHeader, null included, is unequal; then
        // the three fields are compared with String equality in declaration order.
        if (this === other) return true
        if (other !is ResponseHeader) return false

        if (statusCode != other.statusCode) return false
        if (statusMessage != other.statusMessage) return false
        if (subStatusCode != other.subStatusCode) return false

        return true
    }

    /**
     * Overrides the hashCode behavior of the Object, to return hashCode that is based on the data class entities
     *
     * @return Integer representation of the hashCode for the current instance
     */
    override fun hashCode(): Int {
        // Combines the three field hashes with multiplier 31 in the field order equals uses, so
        // equal headers get equal hashes; e.g. field hashes 1, 2 and 3 give 1, then 31*1+2 = 33,
        // then 31*33+3 = 1026, with Int overflow wrapping.
        var result = statusCode.hashCode()
        result = 31 * result + statusMessage.hashCode()
        result = 31 * result + subStatusCode.hashCode()
        return result
    }

    companion object {
        /**
         * Byte table read by decodeString; null until initEncodedBytes runs from the companion
         * init.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedOffset: Int = 0

        /**
         * Shared counters rewritten on every decode call and loop pass; the modulo keeps each in
         * 0..127.
         */
        private var sequenceA = 0
        private var sequenceB = 1

        /**
         * Passed as the second argument to the cached character transform for every character
         * decode handles.
         */
        private var lookupKey = 778793492

        /**
         * Runs once during class initialization, so the table is set before decodeString can read
         * it.
         */
        init {
            initEncodedBytes()
        }

        /**
         * Decodes an encoded string by shifting, transforming, rotating and optionally reversing its characters.
         * The result is stored in [out] at index 0.
         */
        private fun decode(
            reverse: Boolean,
            length: Int,
            encoded: String?,
            offset: Int,
            rotation: Int,
            out: Array<Any?>
        ) {
            // sequenceA is derived from sequenceB here and sequenceB from sequenceA inside the
            // loop, so each call advances both.
            val firstStep = sequenceB + 71
            sequenceA = firstStep % 128
            firstStep % 2
            val source = encoded?.toCharArray()
            // levelState.disabled serves as the loop index and level holds the current input code,
            // so the reflectively invoked methods see the same state object.
            val levelState = LevelState()
            val result = CharArray(length)
            levelState.disabled = 0
            while (levelState.disabled < length) {
                val loopStep = sequenceA + 57
                sequenceB = loopStep % 128
                loopStep % 2
                levelState.level = source!![levelState.disabled].code
                // Each character is first shifted by offset, and the Char conversion keeps only
                // the low 16 bits; e.g. offset 3 on code 65 gives code 68.
                var bittenNumber = (offset + levelState.level).toChar()
                result[levelState.disabled] = bittenNumber
                val key = lookupKey
                val map = ResourceLoader.methodCache
                try {
                    bittenNumber = run {
                        // The transform is looked up in ResourceLoader.methodCache under a fixed
                        // key and loaded via ResourceLoader.loadClass and getMethod only on a
                        // miss; the loaded method is stored under that key so later characters and
                        // calls find it there.
                        val transform = (map[740402885]
                            ?: run {
                                val classIndex = ViewConfiguration.getMinimumFlingVelocity() shr 16
                                val classLength = View.resolveSize(0, 0) + 17
                                val emptyIndex = TextUtils.indexOf("", "")
                                val method = (ResourceLoader.loadClass(
                                    classIndex,
                                    classLength,
                                    (emptyIndex + 14076).toChar()
                                ) as Class<*>).getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                map[740402885] = method
                                method
                            })
                        // It is invoked with a null receiver, so it has to be a static method
                        // taking two ints; its Char result replaces the shifted character.
                        transform as Method
                        transform
                    }.invoke(null, bittenNumber.code, key) as Char
                } catch (error: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so the cause is
                    // rethrown when present to surface the real exception; otherwise the original
                    // is rethrown.
                    throw (error.cause ?: throw error)
                }
                result[levelState.disabled] = bittenNumber
                try {
                    run {
                        // A second cached method, under its own key, is invoked with levelState
                        // twice; nothing else in this loop changes levelState.disabled, so the
                        // loop ends only through that call.
                        val advance = (map[1847850377] ?: run {
                            val classIndex = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 479
                            val classLength = View.getDefaultSize(0, 0) + 27
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val target = ResourceLoader.loadClass(
                                classIndex,
                                classLength,
                                (43168 - packedPosition.compareTo(0L)).toChar()
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            // The method name comes from decodeString; with these arguments its
                            // length works out to 1, so the name is built from startFactor alone.
                            decodeString(0, 0.toByte(), 0.toByte(), methodName)
                            val method = target.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            map[1847850377] = method
                            method
                        })
                        advance as Method
                        advance
                    }.invoke(null, levelState, levelState)
                } catch (error: Throwable) {
                    throw (error.cause ?: error)
                }
            }
            // Rotates left by rotation: for length 5 and rotation 2, snapshot abcde puts ab at
            // positions 3..4 and cde at 0..2, giving cdeab. A rotation above length makes
            // arraycopy throw; zero or negative skips this step.
            if (rotation > 0) {
                levelState.phase = rotation
                val snapshot = CharArray(length)
                System.arraycopy(result, 0, snapshot, 0, length)
                System.arraycopy(snapshot, 0, result, length - levelState.phase, levelState.phase)
                System.arraycopy(
                    snapshot,
                    levelState.phase,
                    result,
                    0,
                    length - levelState.phase
                )
            }
            // Reversal writes result back to front into a new array, e.g. cdeab becomes baedc,
            // then copies it over result; this loop too depends on the cached method to move
            // levelState.disabled.
            if (reverse) {
                val reversed = CharArray(length)
                levelState.disabled = 0
                while (levelState.disabled < length) {
                    reversed[levelState.disabled] = result[length - levelState.disabled - 1]
                    try {
                        run {
                            // Uses the same cache key as the forward loop, so the fallback load
                            // here runs only if that entry is still missing.
                            val advance = (ResourceLoader.methodCache[1847850377] ?: run {
                                val quarterSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val complexValue = TypedValue.complexToFloat(0)
                                val classIndex = 479 - (if (quarterSeconds > 0.0) 1
                                else if (quarterSeconds == 0.0) 0 else -1)
                                val classLength = 27 - (if (complexValue > 0.0f) 1
                                else if (complexValue == 0.0f) 0 else -1)
                                val target = ResourceLoader.loadClass(
                                    classIndex,
                                    classLength,
                                    (43168 - Color.alpha(0)).toChar()
                                ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeString(0, 0.toByte(), 0.toByte(), methodName)
                                val method = target.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                                ResourceLoader.methodCache[1847850377] = method
                                method
                            })
                            advance as Method
                            advance
                        }.invoke(null, levelState, levelState)
                    } catch (error: Throwable) {
                        throw (error.cause ?: error)
                    }
                }
                result.indices.forEach { index ->
                    result[index] = reversed[index]
                }
            }
            // The caller reads this slot right after the call returns.
            out[0] = String(result)
        }

        /**
         * Builds a short string from the encoded byte table and stores it in [out] at index 0.
         *
         * @param seed start offset seed in the byte table
         * @param lengthFactor determines the length of the result
         * @param startFactor determines the first byte of the result
         * @param out holder for the result
         */
        private fun decodeString(seed: Int, lengthFactor: Byte, startFactor: Byte, out: Array<Any?>) {
            // position starts at seed*2+4 and moves forward one byte per output byte; value starts
            // at startFactor*3+120, and each later byte is the previous value minus the table byte
            // just read, truncated to a byte.
            var position = seed * 2 + 4
            val source = encodedBytes
            // length is 1 - 3*lengthFactor, so lengthFactor 0 gives one byte and -1 gives four; a
            // positive lengthFactor makes it negative and ByteArray throws.
            val length = 1 - lengthFactor * 3
            var value = startFactor * 3 + 120
            val bytes = ByteArray(length)
            val last = length - 1
            var delta: Int
            var written: Int
            // Without a table, value starts from position and delta from the last index, so the
            // first byte written is position minus last.
            if (source == null) {
                delta = last
                written = 0
                value = position
            } else {
                bytes[0] = value.toByte()
                written = 1
                // A one-byte result returns here without reading the table.
                if (last == 0) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                delta = source[position].toInt()
            }
            while (true) {
                position++
                val index = written
                value -= delta
                bytes[index] = value.toByte()
                written = index + 1
                if (index == last) {
                    break
                }
                delta = source!![position].toInt()
            }
            // ISO-8859-1 maps each byte to exactly one char, so the string length equals length.
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }

        /**
         * Sets the table decodeString reads and the offset field; being private, it is called only
         * from the companion init.
         */
        private fun initEncodedBytes() {
            encodedBytes = ByteArray(0)
            encodedOffset = 199
        }

    }
}
