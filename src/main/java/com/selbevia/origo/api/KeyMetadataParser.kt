/*
 * Reads a MobileKey's additional metadata into four string fields, using slots 12 to 15, 17 and
 * 18. Each byte array becomes text either by hex formatting or by decoding it with a charset. The
 * constructor first compares the hex form of slot 17 with a string from decryptString, and that
 * result picks which path decodeString uses to get its charset name. The companion rebuilds
 * strings at runtime: decryptString runs a pair cipher over cipherTable, and decodeMethodName
 * walks nameTable. Both feed reflective calls whose Method objects are cached in
 * ResourceLoader.methodCache, and the companion's init fills both tables before any instance is
 * built.
 */
package com.selbevia.origo.api

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.d.cipher.Frame
import com.d.cipher.Token
import app.reflect.ResourceLoader
import strings.StringDecoder
import java.lang.reflect.Method
import java.nio.charset.Charset
import kotlin.math.sign

/**
 * All four fields are assigned once in init, and the class has no other methods, so an instance is
 * a fixed snapshot of the key's metadata at construction time.
 */
class KeyMetadataParser(key: MobileKey) {

    /**
     * Slot 14 decoded by decodeString; it is "" when the slot is absent.
     */
    @JvmField
    val secondaryValue: String
    /**
     * Slot 13, decoded the same way as secondaryValue and with the same isVerified flag.
     */
    @JvmField
    val primaryValue: String
    /**
     * Slot 12 in hex via HexUtils, or "" when the slot is null.
     */
    @JvmField
    val payload: String
    /**
     * Slot 15 formatted byte by byte through toHexString, which also maps null to "".
     */
    @JvmField
    val tag: String

    init {
        // Slot 17 acts as a gate: when it is missing, isVerified stays false and decodeString
        // takes its second charset path for every field below.
        val hasSentinel = key.getAdditionalMetadata(17) != null
        val isVerified = if (hasSentinel) {
            val sentinel = toHexString(key.getAdditionalMetadata(17))
            val expected = arrayOfNulls<Any>(1)
            // decryptString returns nothing; it writes its output into expected[0], which is then
            // cast back to String.
            decryptString(
                ((KeyEvent.getMaxKeyCode() shr 16) + 25).toByte(),
                View.MeasureSpec.getSize(0) + 2,
                "",
                expected
            )
            // Kotlin's == on strings compares content, so intern() does not change the result;
            // equal hex text is what sets isVerified.
            sentinel == (expected[0] as String).intern()
        } else {
            false
        }

        // Both fields share one isVerified value, so they are decoded with the same charset
        // source.
        primaryValue = decodeString(key.getAdditionalMetadata(13), isVerified)
        secondaryValue = decodeString(key.getAdditionalMetadata(14), isVerified)

        val payloadBytes = key.getAdditionalMetadata(12)
        payload = if (payloadBytes == null) "" else HexUtils.toHex(payloadBytes)

        val tagBytes = key.getAdditionalMetadata(15)
        tag = toHexString(tagBytes)

        val rawMetadata = key.getAdditionalMetadata(18)
        // Slot 18 is decoded like slots 13 and 14, so a missing slot gives "" and the split below
        // runs on that.
        val metadata = decodeString(rawMetadata, isVerified)

        val separatorResult = arrayOfNulls<Any>(1)
        // The separator comes from decryptString through the same out-array pattern used for the
        // slot 17 check.
        decryptString(
            (TextUtils.getCapsMode("", 0, 0) + 51).toByte(),
            2 - TextUtils.indexOf("", "", 0, 0),
            "",
            separatorResult
        )
        val separator = (separatorResult[0] as String).intern()
        // split treats the separator as a regular expression, so regex metacharacters in it keep
        // their regex meaning; the resulting array may hold any number of parts.
        val parts = metadata.split(separator.toRegex()).toTypedArray()
        // checkPart compares each index with the array length first, so metadata with fewer than
        // four parts does not throw here.
        checkPart(0, parts)
        checkPart(1, parts)
        checkPart(2, parts)
        checkPart(3, parts)
    }

    companion object {
        /**
         * Each StringDecoder key is XORed with this mask before it is mixed into a decoded char in
         * decodeString.
         */
        private const val DECODER_MASK = -0x755c7dd818281c33L

        /**
         * decryptString passes this through the reflected method 888871159, and the result serves
         * as the grid width: a cell's index is row * width + column.
         */
        @JvmField
        var cipherKey: Char = '\u0000'
        /**
         * Byte stream read by decodeMethodName, one entry per output byte after the first; set by
         * initNameTable.
         */
        @JvmField
        var nameTable: ByteArray? = null
        /**
         * Source table for decryptString's lookups; every entry is mapped through a reflected
         * method on each call before use.
         */
        @JvmField
        var cipherTable: CharArray? = null
        /**
         * Masked with 0xb in decryptString to form the step passed to decodeMethodName; with 230
         * that gives 2.
         */
        @JvmField
        var nameSeed: Int = 0

        /**
         * Runs once, when the class is first initialised. That happens before the constructor or
         * any static helper executes, so decryptString and decodeMethodName always see the tables
         * set.
         */
        init {
            initNameTable()
            initCipherTable()
        }

        /** Decodes the bytes with a charset whose name is itself decoded at runtime. */
        @JvmStatic
        fun decodeString(bytes: ByteArray?, isVerified: Boolean): String {
            // A null slot yields "" on both paths, so callers never receive null.
            if (bytes == null) {
                return ""
            } else {
                // In the verified path the charset name comes straight from StringDecoder.decode,
                // with no local stream decoding.
                if (isVerified) {
                    val charsetName = arrayOfNulls<Any>(1)
                    StringDecoder.decode(128 - SystemClock.elapsedRealtimeNanos().sign, "", charsetName)
                    // Charset.forName throws if the decoded name is unsupported, and that
                    // exception propagates out of the constructor.
                    return String(bytes, Charset.forName((charsetName[0] as String).intern()))
                }

                // getThreadPriority returns a nice value in -20..19; adding 20 gives 0..39, and
                // shifting right by 6 gives 0, so the XOR into keys[0] below leaves that entry as
                // it was.
                val seed = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                val offset = TextUtils.indexOf("", '0') - 757831473
                val keySource = "".toCharArray()
                val encrypted = "".toCharArray()
                val stateSource = "".toCharArray()
                // Token carries index and marker, which this loop and the reflected helpers both
                // read and write.
                val token = Token()
                val keys = CharArray(keySource.size)
                val states = CharArray(stateSource.size)
                // Working copies are made so the updates to keys and states during the loop never
                // touch the source arrays.
                System.arraycopy(keySource, 0, keys, 0, keySource.size)
                System.arraycopy(stateSource, 0, states, 0, stateSource.size)
                keys[0] = (seed.code xor keys[0].code).toChar()
                states[2] = (states[2].code + offset.toChar().code).toChar()
                val decoded = CharArray(encrypted.size)
                token.index = 0
                // For each char, two reflected calls derive a state index and a key index from
                // token, and a third updates token. A fourth produces the next state char, and
                // token.marker then becomes the new key and is XORed into the output.
                while (token.index < encrypted.size) {
                    val stateIndex = try {
                        // Each helper is looked up by an integer id in the shared cache. On a
                        // miss, the class is loaded through ResourceLoader.loadClass and the name
                        // through StringDecoder.decodeName, then the Method is stored, so later
                        // iterations skip the loading.
                        var method = ResourceLoader.methodCache.get(868111226)
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                713 - View.resolveSizeAndState(0, 0, 0),
                                Process.getGidForName("") + 20,
                                (17964 - TextUtils.indexOf("", "", 0)).toChar()
                            ) as Class<*>
                            val step: Byte = 1
                            val start = (step - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            StringDecoder.decodeName(start, step, start, name)
                            method = cls.getMethod(name[0] as String, Any::class.java)
                            ResourceLoader.methodCache.put(868111226, method)
                        }
                        (method as Method).invoke(null, token) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps a callee's exception in InvocationTargetException;
                        // rethrowing its cause surfaces the original error, and a throwable
                        // without a cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    val keyIndex = try {
                        var method = ResourceLoader.methodCache.get(-1543929734)
                        if (method == null) {
                            val classIndex = TextUtils.indexOf("", '0', 0, 0) + 1107
                            val classGroup = 19 - TextUtils.indexOf("", '0', 0, 0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ResourceLoader.loadClass(
                                classIndex,
                                classGroup,
                                (1 - elapsedRealtime.sign).toChar()
                            ) as Class<*>
                            val step: Byte = 3
                            val start = (step - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            StringDecoder.decodeName(start, step, start, name)
                            method = cls.getMethod(name[0] as String, Any::class.java)
                            ResourceLoader.methodCache.put(-1543929734, method)
                        }
                        (method as Method).invoke(null, token) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key position cycles through keys[0..3] as the index advances; for
                    // example, index 5 uses keys[1].
                    val mixedKey = keys[token.index % 4].code * 32718
                    val stateChar = states[stateIndex]
                    try {
                        var method = ResourceLoader.methodCache.get(-706639657)
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                1166 - Color.alpha(0),
                                17 - Process.getGidForName(""),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                            ) as Class<*>
                            val step: Byte = 0
                            val start = step
                            val name = arrayOfNulls<Any>(1)
                            StringDecoder.decodeName(start, step, start, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
                                Int::class.java
                            )
                            ResourceLoader.methodCache.put(-706639657, method)
                        }
                        (method as Method).invoke(null, token, mixedKey, stateChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val mixedSecond = keys[keyIndex].code * 32718
                    val secondChar = states[stateIndex]
                    val nextState = try {
                        var method = ResourceLoader.methodCache.get(882554922)
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 287,
                                ExpandableListView.getPackedPositionGroup(0L) + 26,
                                (View.resolveSizeAndState(0, 0, 0) + 37479).toChar()
                            ) as Class<*>
                            val start: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            StringDecoder.decodeName(start, 7.toByte(), start, name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            ResourceLoader.methodCache.put(882554922, method)
                        }
                        (method as Method).invoke(null, mixedSecond, secondChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key and the state at keyIndex are both replaced, so each char depends on
                    // the ones before it and decoding must run in order from index 0.
                    states[keyIndex] = nextState
                    val current = token.marker
                    keys[keyIndex] = current
                    val index = token.index
                    // The second key is narrowed to Int and the third to Char before widening, and
                    // the final toInt().toChar() keeps only 16 bits. So only the low 16 bits of
                    // every term affect the decoded char.
                    decoded[index] = ((current.code xor encrypted[index].code).toLong()
                            xor (StringDecoder.firstKey xor DECODER_MASK)
                            xor (StringDecoder.secondKey xor DECODER_MASK).toInt().toLong()
                            xor (StringDecoder.thirdKey xor DECODER_MASK).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    token.index = index + 1
                }
                // The decoded chars form the charset name, which is then applied to the raw bytes
                // exactly as in the verified path.
                return String(bytes, Charset.forName(String(decoded).intern()))
            }
        }

        /** Decodes [length] chars of [encrypted] with the pair cipher over [cipherTable]. */
        @JvmStatic
        fun decryptString(shift: Byte, length: Int, encrypted: String, result: Array<Any?>) {
            // Its text is blank in the tree: it yields "" (decodes nothing).
            if (encrypted.isEmpty()) return run { result[0] = "" }
            val input = encrypted.toCharArray()
            // Frame holds the state of the current pair (index, mark, fill, offset, limit, width,
            // stride), shared with the reflected helpers that fill in rows and columns.
            val frame = Frame()
            var table = cipherTable
            // Each entry of cipherTable is mapped into a new array while the static table is left
            // as is, so this mapping repeats on every call.
            if (table != null) {
                val size = table.size
                val decodedTable = CharArray(size)
                var index = 0
                while (index < size) {
                    val entry = table[index]
                    decodedTable[index] = try {
                        var method = ResourceLoader.methodCache.get(888871159)
                        if (method == null) {
                            val classIndex = 1086 - TextUtils.indexOf("", "", 0)
                            val classGroup = 20 - KeyEvent.getDeadChar(0, 0)
                            val fraction = TypedValue.complexToFraction(0, 0f, 0f)
                            val cls = ResourceLoader.loadClass(
                                classIndex,
                                classGroup,
                                (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1).toChar()
                            ) as Class<*>
                            val step: Byte = 1
                            val start = (-step).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(start, step.toShort(), (start + 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.java)
                            ResourceLoader.methodCache.put(888871159, method)
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
                table = decodedTable
            }
            // Uses the same cached method id as the table mapping, applied to cipherKey; the
            // resulting char code is the grid width used for every index below.
            val key = try {
                var method = ResourceLoader.methodCache.get(888871159)
                if (method == null) {
                    val cls = ResourceLoader.loadClass(
                        TextUtils.getTrimmedLength("") + 1086,
                        20 - ExpandableListView.getPackedPositionType(0L),
                        TextUtils.indexOf("", "", 0).toChar()
                    ) as Class<*>
                    val step: Byte = 1
                    val start = (-step).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(start, step.toShort(), (start + 1).toByte().toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.java)
                    ResourceLoader.methodCache.put(888871159, method)
                }
                (method as Method).invoke(null, cipherKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output holds exactly length chars, so input must hold at least length chars or
            // the reads below go out of bounds.
            val output = CharArray(length)
            val pairEnd: Int
            // With an odd length the last char is only shifted back and the pairs cover the rest;
            // for length 5, pairEnd is 4, output[4] is input[4] minus shift, and the pairs are
            // (0,1) and (2,3).
            if (length % 2 != 0) {
                pairEnd = length - 1
                output[pairEnd] = (input[pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            // The pair loop runs only when at least one full pair exists; a length of 1 takes only
            // the odd-char step above.
            if (pairEnd > 1) {
                frame.index = 0
                while (frame.index < pairEnd) {
                    val position = frame.index
                    val first = input[position]
                    frame.mark = first
                    val second = input[position + 1]
                    frame.fill = second
                    // An identical pair skips the table and is just shifted back, which avoids a
                    // lookup where both chars would land in the same cell.
                    if (first == second) {
                        output[position] = (first.code - shift).toChar()
                        output[position + 1] = (second.code - shift).toChar()
                    } else {
                        // This helper returns the first char's column and leaves in frame the
                        // fields (offset, limit, width, stride) that the branches below read.
                        val column = try {
                            var method = ResourceLoader.methodCache.get(-64870448)
                            if (method == null) {
                                val classIndex = 1006 - Color.blue(0)
                                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                val cls = ResourceLoader.loadClass(
                                    classIndex,
                                    packedPosition.sign + 20,
                                    View.resolveSize(0, 0).toChar()
                                ) as Class<*>
                                val step: Byte = 0
                                val start = (step - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(start, step.toShort(), (start + 1).toByte().toShort(), name)
                                val intType = Int::class.java
                                method = cls.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                ResourceLoader.methodCache.put(-64870448, method)
                            }
                            (method as Method).invoke(
                                null,
                                frame, frame, key.code,
                                frame, frame, key.code,
                                frame, frame, key.code,
                                frame, frame, key.code,
                                frame
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = frame.offset
                        // Same column: another reflected helper gives the first cell index, and
                        // the second is built from stride and offset using the grid width.
                        if (column == secondColumn) {
                            val firstIndex = try {
                                var method = ResourceLoader.methodCache.get(-330103791)
                                if (method == null) {
                                    val classIndex = View.resolveSizeAndState(0, 0, 0) + 732
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val cls = ResourceLoader.loadClass(
                                        classIndex,
                                        (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 18,
                                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                    ) as Class<*>
                                    val step = (nameSeed and 0xb).toByte()
                                    val start = (step - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(start, step.toShort(), (start + 1).toByte().toShort(), name)
                                    val intType = Int::class.java
                                    method = cls.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    ResourceLoader.methodCache.put(-330103791, method)
                                }
                                (method as Method).invoke(
                                    null,
                                    frame, frame, key.code, key.code,
                                    frame, frame, key.code, key.code,
                                    frame, key.code, frame
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = frame.stride * key.code + frame.offset
                            val pairIndex = frame.index
                            output[pairIndex] = table!![firstIndex]
                            output[pairIndex + 1] = table[secondIndex]
                        } else {
                            val firstRow = frame.width
                            val secondRow = frame.stride
                            // Same row: each column moves back one with wrap-around through (c +
                            // width - 1) % width; for width 5, column 0 becomes 4 and column 3
                            // becomes 2.
                            if (firstRow == secondRow) {
                                val firstColumn = (frame.limit + key.code - 1) % key.code
                                frame.limit = firstColumn
                                val nextSecondColumn = (secondColumn + key.code - 1) % key.code
                                frame.offset = nextSecondColumn
                                val pairIndex = frame.index
                                output[pairIndex] = table!![firstRow * key.code + firstColumn]
                                output[pairIndex + 1] = table[secondRow * key.code + nextSecondColumn]
                            } else {
                                // Different row and column: the chars swap columns, so the first
                                // takes secondColumn in its own row and the second takes limit in
                                // its own row.
                                val secondIndex = secondRow * key.code + frame.limit
                                val pairIndex = frame.index
                                output[pairIndex] = table!![firstRow * key.code + secondColumn]
                                output[pairIndex + 1] = table[secondIndex]
                            }
                        }
                    }
                    // The frame index advances by a whole pair, so the loop always stops on
                    // pairEnd, which is even.
                    frame.index += 2
                }
            }
            // Every output char is XORed with 0x359a as a last step, including the odd trailing
            // char and identical pairs.
            var index = 0
            while (index < length) {
                output[index] = (output[index].code xor 0x359a).toChar()
                index++
            }
            result[0] = String(output)
        }

        @JvmStatic
        fun toHexString(bytes: ByteArray?): String {
            if (bytes == null) {
                return ""
            }

            // The StringBuilder collects one formatted piece per byte in input order, and an empty
            // array yields "".
            val result = StringBuilder()
            for (b in bytes) {
                // PointF.length(0f, 0f) is 0, so the shift is 74; View.MeasureSpec.getSize(0) is
                // 0, so the length is 4. The format string is decrypted again for every byte.
                val length = PointF.length(0f, 0f)
                val format = arrayOfNulls<Any>(1)
                decryptString(
                    ((if (length > 0f) 1 else if (length == 0f) 0 else -1) + 74).toByte(),
                    View.MeasureSpec.getSize(0) + 4,
                    "",
                    format
                )
                // Masking with 255 turns the signed byte into 0..255 before formatting; a byte of
                // -1 is passed as 255.
                result.append(String.format((format[0] as String).intern(), b.toInt() and 255))
            }

            return result.toString()
        }

        @JvmStatic
        fun initCipherTable() {
            // The table and its key are set together, because decryptString reads both and the
            // width comes from cipherKey.
            cipherTable = charArrayOf()
            cipherKey = '\u2aa8'
        }

        /** Reads the part at index [i] when the array holds it. */
        @JvmStatic
        fun checkPart(i: Int, parts: Array<out String?>?) {
            // Nothing happens when parts is null or has no entry at i, so calls for indexes beyond
            // the array are harmless.
            if (parts != null && parts.size > i) {
                parts[i]
            }
        }

        @JvmStatic
        fun initNameTable() {
            // nameSeed is set together with the table; decryptString masks it when it builds the
            // step for decodeMethodName.
            nameTable = byteArrayOf()
            nameSeed = 230
        }

        /** Builds a method name by walking [nameTable] from the given offset. */
        @JvmStatic
        fun decodeMethodName(offset: Byte, seed: Short, halfLength: Short, result: Array<Any?>) {
            // Position is incremented before each table read, so the first byte read from
            // nameTable is at offset + 5.
            var position = offset + 4
            // The output always has odd length; each call in decryptString passes a halfLength of
            // start + 1 = 0, so it yields a single byte and never reads nameTable.
            val length = halfLength * 2 + 1
            val table = nameTable
            var value = seed + 69
            val bytes = ByteArray(length)
            var index = 0
            // Without a table, the first byte is position minus the seed value rather than the
            // seed value itself.
            if (table == null) {
                value = position + -value
            }
            while (true) {
                bytes[index] = value.toByte()
                index++
                position++
                if (index == length) {
                    // Each byte becomes the char (b & 0xff).
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next table entry; the sum is
                // kept as an Int, and toByte keeps only its low 8 bits.
                value += -table!![position]
            }
        }
    }
}
