/*
 * Holds an end and a start date-time string as an immutable pair, with accessors, destructuring,
 * copy, equality, hashing and a text form. The companion keeps shared counters that most methods
 * move by adding a constant and reducing modulo 128, and some methods branch on whether the new
 * value is even. toString builds its text from three runs produced by decode, which finds helper
 * methods by reflection through ResourceLoader, caches them under integer keys and gets their
 * names from readName. The init block calls initData first, so encodedBytes is set before any
 * decode or readName call can read it.
 */
package com.selbevia.origo.sso.response

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import text.MessageBuilder
import com.d.cipher.Frame
import app.reflect.ResourceLoader
import text.StringAppender
import java.lang.reflect.Method

/**
 * Both values are non-null Strings, held as given with no parsing or format check.
 */
class Validity(
    private val endDateTime: String,
    private val startDateTime: String
) {
    companion object {
        /**
         * Byte source that readName walks to build method names; initData sets it to an empty
         * array, and a null value makes readName adjust its starting value and position.
         */
        private var encodedBytes: ByteArray? = null
        private var dataSeed: Int = 0

        // Branch counters used by the decoding and accessor paths
        private var branchSeed: Int = 0
        private var branchState: Int = 0
        /**
         * flowCounter and flowSeed are changed by the instance methods and copy$default; each
         * update takes a value modulo 128, so both stay within 0 to 127 once written.
         */
        private var flowCounter: Int = 0
        private var flowSeed: Int = 0

        /**
         * Character table that decode indexes by row and column; each entry is mapped through a
         * reflected method before it is used.
         */
        private var alphabet: CharArray? = null
        /**
         * Passed through the same reflected method as the table entries, and the code of the
         * result becomes the row width keyCode in decode.
         */
        private var alphabetKey: Char = '\u0000'

        init {
            initData()
            branchSeed = 0
            branchState = 1
            flowCounter = 0
            flowSeed = 1
            alphabet = charArrayOf()
            alphabetKey = '\u2aae'
        }

        // Decodes an obfuscated string of the given length into out[0]
        private fun decode(key: Byte, length: Int, encoded: String?, out: Array<Any?>) {
            // Counter update that is independent of the decoded text.
            val seed = branchSeed + 65
            branchState = seed % 128
            val chars = if (encoded != null) encoded.toCharArray() else null
            val frame = Frame()
            // When the table is non-null, each entry is replaced by what a static Int-to-Char
            // method returns for its code, and the mapped copy is what the index lookups below
            // read.
            var table = alphabet
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val code = table[index].code
                    val value: Char = try {
                        val cache = ResourceLoader.methodCache
                        // The Method is looked up once and stored in ResourceLoader.methodCache
                        // under this key, so later entries and later decode calls skip the class
                        // load and the getMethod call.
                        var method: Any? = cache[888871159]
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                View.resolveSize(0, 0) + 1086,
                                19 - TextUtils.lastIndexOf("", '0', 0),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            // readName with seed 1 and count 0 yields a one-character name; the
                            // method is found by that name and a single Int parameter.
                            readName(0, 0, 1, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.java)
                            cache[888871159] = method
                        }
                        (method as Method).invoke(null, code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException, so rethrowing the cause lets callers see the
                        // original exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                }
                table = mapped
            }
            // Uses the same cache key as the table mapping, so whichever path fills the cache
            // first provides the Method for both.
            val keyChar: Char = try {
                val cache = ResourceLoader.methodCache
                var method: Any? = cache[888871159]
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ResourceLoader.loadClass(
                        1087 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                        20 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    readName(0, 0, 1, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.java)
                    cache[888871159] = method
                }
                (method as Method).invoke(null, alphabetKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairedLength: Int
            // An odd length leaves one character outside the pairs; it is decoded alone by
            // subtracting key. Example: length 5 gives pairedLength 4, and result[4] is chars[4]
            // minus key.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (chars!![pairedLength].code - key).toChar()
            } else {
                pairedLength = length
            }
            if (pairedLength > 1) {
                val start = branchSeed + 83
                branchState = start % 128
                // The parity of this counter value selects whether the pair cursor frame.height
                // starts at 0 or 1.
                if (start % 2 == 0) {
                    frame.height = 1
                } else {
                    frame.height = 0
                }
                while (frame.height < pairedLength) {
                    val position = frame.height
                    val first = chars!![position]
                    frame.mark = first
                    val next = position + 1
                    val second = chars[next]
                    frame.fill = second
                    // Two equal characters are not looked up in the table; each one is shifted
                    // down by key.
                    if (first == second) {
                        val step = branchState + 71
                        branchSeed = step % 128
                        result[position] = (first.code - key).toChar()
                        result[next] = (second.code - key).toChar()
                    } else {
                        val keyCode = keyChar.code
                        // For a pair of different characters, a 13-argument reflected method
                        // receives frame and keyCode, and its Int result is compared with
                        // frame.offset, which is read only after the call returns.
                        val checkValue: Int = try {
                            val cache = ResourceLoader.methodCache
                            var method: Any? = cache[-64870448]
                            if (method == null) {
                                val cls = ResourceLoader.loadClass(
                                    1006 - Drawable.resolveOpacity(0, 0),
                                    ImageFormat.getBitsPerPixel(0) + 21,
                                    (MotionEvent.axisFromString("") + 1).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                readName(0, 0, 0, nameOut)
                                val obj = Any::class.java
                                val int = Int::class.java
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    obj, obj, int, obj, obj, int, obj, obj, int, obj, obj, int, obj
                                )
                                cache[-64870448] = method
                            }
                            (method as Method).invoke(
                                null,
                                frame, frame, keyCode, frame, frame, keyCode, frame, frame, keyCode, frame, frame, keyCode, frame
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val offset = frame.offset
                        // On a match, the first output character comes from an index returned by
                        // another reflected method, and the second from row stride and column
                        // offset. Example: stride 2, keyCode 5 and offset 3 give index 13.
                        if (checkValue == offset) {
                            val firstIndex: Int = try {
                                val cache = ResourceLoader.methodCache
                                var method: Any? = cache[-330103791]
                                if (method == null) {
                                    val cls = ResourceLoader.loadClass(
                                        732 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                        TextUtils.getOffsetAfter("", 0) + 19,
                                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    readName(0, 0, 2, nameOut)
                                    val obj = Any::class.java
                                    val int = Int::class.java
                                    method = cls.getMethod(
                                        nameOut[0] as String,
                                        obj, obj, int, int, obj, obj, int, int, obj, int, obj
                                    )
                                    cache[-330103791] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    frame, frame, keyCode, keyCode, frame, frame, keyCode, keyCode, frame, keyCode, frame
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = frame.stride * keyCode + frame.offset
                            val pos = frame.height
                            result[pos] = table!![firstIndex]
                            result[pos + 1] = table[secondIndex]
                        } else {
                            val width = frame.width
                            val stride = frame.stride
                            // When width equals stride, both characters come from the same row,
                            // and each column steps back by one with wraparound. Adding keyCode -
                            // 1 before the modulo keeps the value non-negative: with keyCode 5,
                            // column 0 becomes 4 and column 3 becomes 2.
                            if (width == stride) {
                                frame.limit = (frame.limit + keyCode - 1) % keyCode
                                val firstShift = frame.limit
                                frame.offset = (offset + keyCode - 1) % keyCode
                                val secondShift = frame.offset
                                val pos = frame.height
                                result[pos] = table!![width * keyCode + firstShift]
                                result[pos + 1] = table[stride * keyCode + secondShift]
                            } else {
                                // When the rows differ, the columns are crossed: the first
                                // character uses row width with column offset, and the second uses
                                // row stride with column limit.
                                val secondIndex = stride * keyCode + frame.limit
                                val pos = frame.height
                                result[pos] = table!![width * keyCode + offset]
                                result[pos + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Moves the cursor past the pair just written, so the loop ends once it
                    // reaches pairedLength.
                    frame.height += 2
                }
            }
            // Every character, including the one handled alone for an odd length, is XORed with
            // the same mask as the last step.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds a short method name from the encoded byte data into out[0]
        private fun readName(skip: Int, count: Int, seed: Int, out: Array<Any?>) {
            val data = encodedBytes
            // Builds count * 4 + 1 bytes, where each byte after the first adds the next data byte
            // to a running value. Every call here passes count 0, so the loop writes one byte and
            // returns before it reads data. Example: seed 1 with non-null data gives a single byte
            // of value 70.
            val size = count * 4 + 1
            var value = seed + 69
            var pos = 4 - skip * 2
            val bytes = ByteArray(size)
            var index = 0
            if (data == null) {
                // With no data, the start value also gains pos (4 - skip * 2), and pos moves
                // forward by one.
                val next = pos + 1
                value = pos + value
                pos = next
            }
            while (true) {
                val nextIndex = index + 1
                bytes[index] = value.toByte()
                if (nextIndex == size) {
                    // ISO-8859-1 maps each byte to the char of the same code, so the name has
                    // exactly size characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val b = data!![pos]
                pos++
                index = nextIndex
                value = b + value
            }
        }

        @JvmStatic
        fun initData() {
            // Sets the byte source that readName reads and the value of dataSeed.
            encodedBytes = byteArrayOf()
            dataSeed = 106
        }

        @JvmStatic
        fun `copy$default`(
            validity: Validity,
            endDateTime: String?,
            startDateTime: String?,
            mask: Int,
            marker: Any?
        ): Validity {
            var end = endDateTime
            var start = startDateTime
            val i1 = flowSeed + 87
            var i2 = i1 % 128
            flowCounter = i2
            // Bit 1 of mask takes the end value from validity and bit 2 takes the start value from
            // it; otherwise the passed value is used. Example: mask 3 copies both fields. A null
            // that is not replaced makes the !! in the final call throw NullPointerException.
            if ((mask and 1) != 0) {
                val i6 = i2 + 103
                flowSeed = i6 % 128
                if (i6 % 2 == 0) {
                    val current = validity.endDateTime
                    throw NullPointerException()
                }
                end = validity.endDateTime
            }
            if ((mask and 2) != 0) {
                i2 += 91
                flowSeed = i2 % 128
                start = validity.startDateTime
            }
            return validity.copy(end!!, start!!)
        }
    }

    fun getEndDateTime(): String {
        // Reads flowCounter and writes flowSeed twice, so the second value, (flowCounter + 3) %
        // 128, is the one that remains.
        val counter = flowCounter
        val i = counter + 53
        flowSeed = i % 128
        val endDateTime = this.endDateTime
        val i2 = counter + 3
        flowSeed = i2 % 128
        if (i2 % 2 == 0) {
            val trap = 33 / 0
        }
        return endDateTime
    }

    fun getStartDateTime(): String {
        val i = flowSeed + 3
        flowCounter = i % 128
        val startDateTime: String
        if (i % 2 == 0) {
            startDateTime = this.startDateTime
        } else {
            startDateTime = this.startDateTime
            val trap = 19 / 0
        }
        return startDateTime
    }

    operator fun component1(): String {
        // flowCounter is written twice, so only (flowSeed + 119) % 128 remains after the call.
        val seed = flowSeed
        val i = seed + 57
        flowCounter = i % 128
        val endDateTime = this.endDateTime
        val i2 = seed + 119
        flowCounter = i2 % 128
        return endDateTime
    }

    operator fun component2(): String {
        // Destructuring accessor for the start value, with its own counter updates.
        val i = flowSeed + 81
        var i1 = i % 128
        flowCounter = i1
        if (i % 2 == 0) {
            val startDateTime = this.startDateTime
            i1 += 39
            flowSeed = i1 % 128
            if (i1 % 2 != 0) {
                return startDateTime
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    fun copy(endDateTime: String, startDateTime: String): Validity {
        // The new instance gets the given strings directly, and the receiver is not changed.
        val validity = Validity(endDateTime, startDateTime)
        val i = flowSeed + 99
        flowCounter = i % 128
        if (i % 2 == 0) {
            return validity
        }
        val trap = 13 / 0
        return validity
    }

    override fun toString(): String {
        val endDateTime = this.endDateTime
        val startDateTime = this.startDateTime
        // The capacity of 70 is only the builder's starting size, and the builder grows as needed
        // for longer values.
        val builder = StringBuilder(70)
        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The sign of each platform value is reduced to -1, 0 or 1 and then subtracted. Example: a
        // positive timeout gives a key of 42 - 1 = 41.
        val firstKey = (42 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1)).toByte()
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val firstLength = 21 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstKey, firstLength, "", firstOut)
        // The first decoded run is interned and then appended before the end value.
        builder.append((firstOut[0] as String).intern())
        builder.append(endDateTime)
        val secondKey = (126 - KeyEvent.keyCodeFromString("")).toByte()
        val secondLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 16
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondKey, secondLength, "", secondOut)
        // The second decoded run, the builder and the start value are passed to
        // StringAppender.appendBoth together, so this part of the text is built in that call and
        // not here.
        StringAppender.appendBoth(secondOut[0] as String, builder, startDateTime)
        val thirdKey = (TextUtils.indexOf("", '0', 0, 0) + 127).toByte()
        val thirdLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 1
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdKey, thirdLength, "", thirdOut)
        // The final text comes from MessageBuilder.build with the third decoded run and the filled
        // builder, not from builder.toString() here.
        val text = MessageBuilder.build(thirdOut[0] as String, builder)
        val i4 = flowSeed + 107
        flowCounter = i4 % 128
        return text
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i1 = flowSeed + 35
            flowCounter = i1 % 128
            if (i1 % 2 == 0) {
                return true
            }
            throw NullPointerException()
        }
        // Any object that is not a Validity, including null, returns false.
        if (other !is Validity) {
            val i1 = flowCounter + 95
            flowSeed = i1 % 128
            return false
        }
        // The end values are compared first, so a difference there returns false without comparing
        // the start values.
        if (endDateTime != other.endDateTime) {
            return false
        }
        if (startDateTime != other.startDateTime) {
            val i1 = flowSeed + 5
            flowCounter = i1 % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = flowSeed + 81
        flowCounter = i % 128
        if (i % 2 != 0) {
            return (endDateTime.hashCode() - 4) / startDateTime.hashCode()
        }
        // Combines the two field hashes as 31 * end + start. Example: hashes 2 and 3 give 65, so
        // equal pairs give equal results on this path.
        var result = endDateTime.hashCode()
        result = (31 * result) + startDateTime.hashCode()
        return result
    }
}
