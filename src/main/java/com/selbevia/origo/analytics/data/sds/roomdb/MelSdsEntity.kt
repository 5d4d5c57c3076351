/*
 * Holds four fixed values (timestamp, title, subtitle, category) and exposes them through getters,
 * equality, hashing and a text form, while the companion object supplies string-building routines.
 * Each getter and override advances the shared counters stateCounter and stateFlag modulo 128, and
 * uses the parity of the new value to choose between returning normally and throwing. decodeString
 * builds text from charTable in steps whose per-character transforms are methods found by
 * reflection through ResourceLoader and cached in ResourceLoader.methodCache under fixed integer
 * keys. decodeKey produces those method names from byteTable. All counters are plain static fields
 * shared by every instance, with no synchronization.
 */
package com.selbevia.origo.analytics.data.sds.roomdb

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import api.CharArrays
import app.reflect.ResourceLoader
import com.d.cipher.Header
import app.hashing.HashCombiner
import java.lang.reflect.Method

/**
 * The four constructor values are private and are read only through the getters below; equals and
 * hashCode use all four of them.
 */
class MelSdsEntity(
    private val timestamp: Long,
    private val title: String,
    private val subtitle: String,
    private val category: String
) {

    /**
     * State here is static and shared by every instance; the init block runs once, when the class
     * is first initialized.
     */
    companion object {
        @JvmField
        var byteTable: ByteArray? = null

        @JvmField
        var seqIndex = 0

        @JvmField
        var seqStep = 1

        @JvmField
        var stateCounter = 0

        @JvmField
        var stateFlag = 1

        /**
         * This is the source of characters for decodeString, and it starts out empty.
         */
        @JvmField
        var charTable: CharArray? = CharArray(0)

        init {
            initTables()
        }

        // Decodes an obfuscated string into outStr[0].
        @JvmStatic
        fun decodeString(
            reverse: Boolean,
            input: String?,
            params: IntArray,
            outStr: Array<Any?>
        ) {
            val keyBytes = input?.toByteArray(charset(""))
            val holder = Header()
            // params must hold at least four entries (start, window length, offset, swap amount);
            // a shorter array throws ArrayIndexOutOfBoundsException here.
            val start = params[0]
            val windowLen = params[1]
            val offset2 = params[2]
            val swapBy = params[3]

            // 1) preprocess table
            var table = charTable
            // Each character is mapped through one reflected method that takes an int. The Method
            // is looked up once and stored under key 1383571807, so later calls skip the class
            // load and the name building.
            if (table != null) {
                val processed = CharArray(table.size)
                var i = 0
                while (i < table.size) {
                    val c = table[i]
                    val converted: Char = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[1383571807]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cls = ResourceLoader.loadClass(
                                423 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                ExpandableListView.getPackedPositionChild(0L) + 20,
                                (59241 - Color.red(0)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // decodeKey writes the method name into nameOut[0], which getMethod
                            // then resolves against an int parameter.
                            decodeKey(b, b, b.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[1383571807] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps any exception thrown by the target, so rethrowing the
                        // cause passes the original exception on to callers.
                        throw e.cause ?: e
                    }
                    processed[i] = converted
                    i++
                }
                table = processed
            }

            // 2) slice chunk
            var chunk = CharArray(windowLen)
            // The copy takes windowLen characters from index start; arraycopy throws if start +
            // windowLen is greater than the table length.
            System.arraycopy(table, start, chunk, 0, windowLen)

            // 3) apply rotating keys
            if (keyBytes != null) {
                val keyed = CharArray(windowLen)
                holder.index = 0
                var compareChar = '\u0000'
                while (true) {
                    // Nothing in this loop changes holder.index except the reflected call that
                    // receives holder, so whether the loop ends depends on that call.
                    val idx = holder.index
                    if (idx >= windowLen) break
                    val next = seqIndex + 51
                    seqStep = next % 128
                    // seqIndex does not change inside the loop, so the parity test gives the same
                    // answer at every index. For example, seqIndex 0 gives 51, which is odd, so
                    // key bytes equal to 1 select the first transform. keyBytes must hold at least
                    // windowLen entries.
                    val flag: Boolean = if (next % 2 != 0) keyBytes[idx].toInt() == 1 else keyBytes[idx].toInt() == 0
                    if (flag) {
                        val c = chunk[idx]
                        keyed[idx] = try {
                            val args = arrayOf<Any?>(c.code, compareChar.code)
                            val cache = ResourceLoader.methodCache
                            var method = cache[140772692]
                            if (method == null) {
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val cls = ResourceLoader.loadClass(
                                    (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 103,
                                    TextUtils.indexOf("", '0') + 20,
                                    (android.os.Process.myPid() shr 22).toChar()
                                ) as Class<*>
                                // The length argument of the name passed to decodeKey comes from
                                // byteTable's size.
                                val b = byteTable!!.size.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeKey(0, b, (b - 4).toByte().toInt(), nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[140772692] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val c = chunk[idx]
                        keyed[idx] = try {
                            val args = arrayOf<Any?>(c.code, compareChar.code)
                            val cache = ResourceLoader.methodCache
                            var method = cache[-1188699739]
                            if (method == null) {
                                val cls = ResourceLoader.loadClass(
                                    Drawable.resolveOpacity(0, 0) + 211,
                                    25 - (android.os.Process.myPid() shr 22),
                                    (ExpandableListView.getPackedPositionType(0L) + 39764).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeKey(b, (b.toInt() or 6).toByte(), b.toInt(), nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1188699739] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The character just produced becomes compareChar for the next position.
                    compareChar = keyed[holder.index]
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[33837334]
                        if (method == null) {
                            val first = 159 - Color.blue(0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ResourceLoader.loadClass(
                                first,
                                26 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 5).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKey(b, b1, (b1 - 5).toByte().toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[33837334] = method
                        }
                        (method as Method).invoke(null, holder, holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chunk = keyed
            }

            // 4) swap partitions
            if (swapBy > 0) {
                // This moves seqIndex forward, which changes the parity that later calls see at
                // step 3.
                seqIndex = (seqStep + 87) % 128
                val rotated = CharArray(windowLen)
                CharArrays.copyChars(
                    chunk, 0, rotated, 0, windowLen, windowLen, swapBy,
                    rotated, 0, chunk, swapBy, rotated, swapBy, chunk, 0
                )
            }

            // 5) reverse if requested
            if (reverse) {
                seqIndex = (seqStep + 53) % 128
                val rev = CharArray(windowLen)
                holder.index = 0
                seqStep = (seqIndex + 15) % 128
                while (true) {
                    var idx = holder.index
                    if (idx >= windowLen) break
                    val next = seqStep + 49
                    seqIndex = next % 128
                    if (next % 2 != 0) {
                        rev[idx] = chunk[(windowLen shr idx) + 1]
                        idx /= 1
                    } else {
                        // This branch mirrors the chunk: with windowLen 5, index 0 takes chunk[4]
                        // and index 4 takes chunk[0].
                        rev[idx] = chunk[windowLen - idx - 1]
                        idx++
                    }
                    holder.index = idx
                }
                chunk = rev
            }

            // 6) subtract offset
            if (offset2 > 0) {
                holder.index = 0
                seqStep = (seqIndex + 31) % 128
                while (true) {
                    var idx = holder.index
                    if (idx >= windowLen) break
                    // Subtracting an Int from a Char gives a Char; for example, 'd' (100) with
                    // offset 3 becomes 'a' (97).
                    chunk[idx] = chunk[idx] - params[2]
                    idx++
                    holder.index = idx
                }
            }

            // 7) back to String
            outStr[0] = String(chunk)
        }

        // Builds a string by walking byteTable as a sequence of deltas.
        @JvmStatic
        fun decodeKey(
            offset: Byte,
            startIdx: Byte,
            endIdx: Int,
            outStr: Array<Any?>
        ) {
            // o is the byteTable index of the first delta; for example, offset 0 gives 4.
            var o = offset * 4 + 4
            // The output length is endIdx*3+1, so endIdx 0 yields one character and any negative
            // endIdx makes the array allocation throw.
            val size = endIdx * 3 + 1
            val tableRef = byteTable
            // The first character code is startIdx + 98. Each later code is the running value
            // minus byteTable[o], with o advancing by one each time.
            var start = startIdx + 98
            val buf = ByteArray(size)
            val upper = size - 1
            var idx = 0

            // When byteTable is null, the starting value is recomputed from o and o is advanced
            // before the loop runs.
            if (tableRef == null) {
                start = o + -start
                o++
            }

            while (true) {
                buf[idx] = start.toByte()
                // When only one character is requested, this returns before the table is ever
                // read.
                if (idx == upper) {
                    // toByte keeps the low 8 bits, and ISO_8859_1 maps each byte to the code point
                    // of the same unsigned value, so negative bytes become characters 128..255.
                    outStr[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                idx++
                start += -tableRef!![o]
                o++
            }
        }

        @JvmStatic
        fun initTables() {
            // This replaces any earlier table with a new empty array.
            byteTable = ByteArray(0)
        }
    }

    fun getSubtitle(): String {
        // Only stateCounter is written here. With stateFlag 1, next is 112, which is even, so
        // subtitle is returned; an odd value throws instead.
        val next = stateFlag + 111
        stateCounter = next % 128
        if (next % 2 == 0) return subtitle

        throw NullPointerException()
    }

    fun getCategory(): String {
        val flag = stateFlag
        // This first write is overwritten two lines later, so only the stateFlag + 31 value
        // remains; with stateFlag 1 that value is 32, so category is returned.
        stateCounter = (flag + 45) % 128
        val next = flag + 31
        stateCounter = next % 128
        if (next % 2 == 0) return category

        throw NullPointerException()
    }

    fun getTimestamp(): Long {
        // With stateFlag 1, next is 50, which is even, so the timestamp is returned; an odd value
        // throws ArithmeticException.
        val next = stateFlag + 49
        stateCounter = next % 128
        if (next % 2 != 0) throw ArithmeticException("/ by zero")
        return timestamp
    }

    fun getTitle(): String {
        val counter = stateCounter
        // getTitle is the only getter that writes stateFlag, so it changes the parity that the
        // other getters see. With stateCounter 0, stateFlag becomes 95; 95 is odd, so title is
        // returned.
        stateFlag = (counter + 31) % 128
        val next = counter + 95
        stateFlag = next % 128
        if (next % 2 != 0) return title

        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            // The identity shortcut still moves stateCounter forward before it returns.
            stateCounter = (stateFlag + 87) % 128
            return true
        }
        if (other !is MelSdsEntity) return false

        // Fields are compared in the order title, subtitle, timestamp, category. A title mismatch
        // returns false when stateFlag + 99 is even (for example, stateFlag 1 gives 100) and
        // throws otherwise.
        if (title != other.title) {
            val next = stateFlag + 99
            stateCounter = next % 128
            if (next % 2 == 0) return false
            throw NullPointerException()
        }
        if (subtitle != other.subtitle) return false
        if (timestamp != other.timestamp) {
            stateFlag = (stateCounter + 63) % 128
            stateCounter = (stateFlag + 83) % 128
            return false
        }
        if (category != other.category) return false

        return true
    }

    override fun hashCode(): Int {
        val next = stateCounter + 35
        stateFlag = next % 128
        val result: Int
        // The parity of stateCounter + 35 selects the formula; stateCounter 0 gives 35, which is
        // odd, so the HashCombiner branch runs.
        if (next % 2 == 0) {
            val titleHash = title.hashCode() * 4
            // Kotlin's Int shr uses only the low five bits of the shift count, so shifting by 86
            // acts as shifting by 22.
            val mixed = subtitle.hashCode() * titleHash shr 86
            // This takes a remainder by category's hash, so a category whose hash is 0 makes this
            // line throw ArithmeticException.
            result = (timestamp.hashCode() + mixed) * 26 % category.hashCode()
        } else {
            val titleHash = title.hashCode() * 31
            val combined = HashCombiner.combine(subtitle, titleHash, 31)
            result = (timestamp.hashCode() + combined) * 31 + category.hashCode()
        }
        // stateCounter does not change within hashCode, so next1 is next + 90 and has the same
        // parity. The result is returned only when the HashCombiner branch ran; the other path
        // ends in NullPointerException.
        val next1 = stateCounter + 125
        stateFlag = next1 % 128
        if (next1 % 2 != 0) return result

        throw NullPointerException()
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // Each label is written by decodeString into a one-slot array, then interned and placed
        // between the field values, with ')' closing the text.
        val out = arrayOfNulls<Any>(1)
        decodeString(true, null, intArrayOf(), out)
        val builder1 = builder.append((out[0] as String).intern()).append(title)
        val out1 = arrayOfNulls<Any>(1)
        decodeString(false, "", intArrayOf(), out1)
        val builder2 = builder1.append((out1[0] as String).intern()).append(subtitle)
        val out2 = arrayOfNulls<Any>(1)
        decodeString(false, "", intArrayOf(), out2)
        val builder3 = builder2.append((out2[0] as String).intern()).append(timestamp)
        val out3 = arrayOfNulls<Any>(1)
        decodeString(true, "", intArrayOf(), out3)
        val s = builder3.append((out3[0] as String).intern()).append(category).append(')').toString()
        // With stateCounter 0, next is 71, which is odd, so the built string is returned; an even
        // value throws.
        val next = stateCounter + 71
        stateFlag = next % 128
        if (next % 2 != 0) return s

        throw NullPointerException()
    }
}
