/*
 * Defines a Gson-mapped request model with three string fields, plus custom hashCode and toString.
 * toString builds its text by calling decodeString four times. It appends a decoded label before
 * each field, then passes a last decoded segment, with the builder, to MessageBuilder.build.
 * decodeString first maps its character table and key character through a method found by
 * reflection through ResourceLoader. It then rebuilds the input two characters at a time, using
 * more reflected methods that share one Frame, and finally XORs every character. decodeBytes
 * yields the method names for those lookups, and resolved methods are kept in
 * ResourceLoader.methodCache under fixed integer keys, so only the first call per key does the
 * lookup.
 */
package com.selbevia.origo.provisioning.data.request

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Frame
import com.google.gson.annotations.SerializedName
import text.MessageBuilder
import app.reflect.ResourceLoader
import java.lang.reflect.Method

data class GoogleWallet(
    @SerializedName("type")  var type: String,
    @SerializedName("sessionId") var sessionId: String,
    @SerializedName("version") var version: String)
{

    companion object {

        /**
         * Source table read by decodeBytes, one byte per output character after the first.
         */
        private val keyBytes: ByteArray? = ByteArray(0)

        /**
         * Substitution table for decodeString, laid out in rows of key characters, so row r and
         * column c sit at index r * key + c.
         */
        private val keyChars: CharArray? = charArrayOf()

        /**
         * Passed through the same reflected mapping as keyChars; the resulting code becomes key,
         * the row width of the table.
         */
        private val keyChar = '\u2aae'

        // Builds a method name from the byte table
        private fun decodeBytes(b1: Byte, i: Int, i1: Int, os: Array<Any?>) {
            // Each output byte is the previous value minus the next table byte, and the first one
            // is b1 + 69.
            val bs = keyBytes
            // The read cursor starts at i1 + 4 and is advanced before each read, so the first byte
            // read is at i1 + 5.
            var i2 = i1 + 4
            // The output length is always odd: for example, i = 2 gives 5 bytes, and i = 0 gives 1
            // byte, which returns without reading the table.
            val i4 = i * 2 + 1
            var i5 = b1 + 69
            val bs1 = ByteArray(i4)
            val i6 = i4 - 1
            var i7 = 0
            if (bs == null) {
                i5 = -i5 + i2
            }
            while (true) {
                bs1[i7] = i5.toByte()
                i2++
                if (i7 == i6) {
                    // ISO_8859_1 turns each byte into exactly one character of the same unsigned
                    // value, so the name length equals i4.
                    os[0] = String(bs1, Charsets.ISO_8859_1)
                    return
                }
                i7++
                i5 = -bs!![i2] + i5
            }
        }

        // Decodes a masked string pair by pair through a substitution table resolved at runtime
        private fun decodeString(b1: Byte, i: Int, s: String?, os: Array<Any?>) {
            // The input is copied to a char array, and the caller's string is never changed.
            val cs = s?.toCharArray()
            // A single Frame is reused for every pair: height is the pair cursor, and the
            // reflected methods below receive it as an argument.
            val frame = Frame()
            var chars = keyChars
            if (chars != null) {
                val length = chars.size
                val transformed = CharArray(length)
                var i1 = 0
                // Every table character is replaced by its mapped value before any pair is
                // decoded, because later lookups index the transformed table.
                while (i1 < length) {
                    val c1 = chars[i1]
                    val charValue = try {
                        val args = arrayOf<Any?>(c1.code)
                        val cache = ResourceLoader.methodCache
                        // The first call for id 888871159 resolves the method and stores it, and
                        // later calls, including the keyChar lookup below, reuse the cached entry.
                        var method = cache.get(888871159)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val loaded = ResourceLoader.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1086,
                                21 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (MotionEvent.axisFromString("") + 1).toChar()) as Class<*>
                            val b2: Byte = 1
                            val b3 = (b2 - 1).toByte()
                            val os2 = arrayOfNulls<Any>(1)
                            decodeBytes(b2, b3.toInt(), (b3 - 1).toByte().toInt(), os2)
                            method = loaded.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                            cache.put(888871159, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown inside the invoked method, so the
                        // cause is rethrown when present, and callers see the underlying exception
                        // rather than the wrapper.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    transformed[i1] = charValue
                    i1++
                }
                // Replaces the table reference, so the pair lookups below read mapped characters.
                chars = transformed
            }

            // Uses the same cache id as the table loop, so once either path has resolved the
            // method, the other skips the lookup.
            val keyCharValue = try {
                val args = arrayOf<Any?>(keyChar.code)
                val cache = ResourceLoader.methodCache
                var method = cache.get(888871159)
                if (method == null) {
                    val classId = 1085 - TextUtils.indexOf("", '0', 0)
                    val nameLength = 20 - Drawable.resolveOpacity(0, 0)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val loaded = ResourceLoader.loadClass(classId, nameLength,
                        (1 - elapsedRealtimeNanos.compareTo(0L)).toChar()) as Class<*>
                    val b2: Byte = 1
                    val b3 = (b2 - 1).toByte()
                    val os2 = arrayOfNulls<Any>(1)
                    decodeBytes(b2, b3.toInt(), (b3 - 1).toByte().toInt(), os2)
                    method = loaded.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                    cache.put(888871159, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val key = keyCharValue.code

            // The output has exactly i characters, so i must not exceed the input length, or
            // cs[...] throws.
            val cs2 = CharArray(i)

            // odd length: the last char is shifted on its own
            val i4: Int
            // For odd lengths, the final character is handled alone. For example, i = 5 gives
            // pairs at 0–1 and 2–3, and index 4 is shifted by b1.
            if ((i % 2) != 0) {
                i4 = i - 1
                cs2[i4] = (cs!![i4].code - b1).toChar()
            } else {
                i4 = i
            }

            // decode pairs
            if (i4 > 1) {
                // height doubles as the loop index, and it advances by 2 per pair, after the
                // branch below.
                frame.height = 0
                while (frame.height < i4) {
                    val b2 = frame.height
                    frame.mark = cs!![b2]
                    frame.fill = cs[b2 + 1]
                    // A pair of identical characters bypasses the table, and each is simply
                    // lowered by b1.
                    if (frame.mark == frame.fill) {
                        cs2[b2] = (frame.mark.code - b1).toChar()
                        cs2[b2 + 1] = (frame.fill.code - b1).toChar()
                    } else {
                        val cache = ResourceLoader.methodCache
                        val position = try {
                            val args = arrayOf<Any?>(
                                frame, frame, key, frame, frame, key, frame,
                                frame, key, frame, frame, key, frame)
                            // This call receives the frame and the key, and its integer result
                            // decides which of the three placement rules below applies.
                            var method = cache.get(-64870448)
                            if (method == null) {
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val loaded = ResourceLoader.loadClass(
                                    packedPositionForChild.compareTo(0L) + 1007,
                                    20 - TextUtils.indexOf("", ""),
                                    Color.blue(0).toChar()) as Class<*>
                                val b3: Byte = 0
                                val b4: Byte = b3
                                val os2 = arrayOfNulls<Any>(1)
                                decodeBytes(b3, b4.toInt(), (b4 - 1).toByte().toInt(), os2)
                                val intType = Int::class.javaPrimitiveType!!
                                val classes = arrayOf<Class<*>>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java)
                                method = loaded.getMethod(os2[0] as String, *classes)
                                cache.put(-64870448, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }

                        // Read after the reflected call, which received the frame, so this line
                        // must stay after that call.
                        val secondColumn = frame.offset

                        // When the result matches offset, a second reflected method supplies the
                        // first character's table index. The second character comes from row
                        // stride, column offset.
                        if (position == secondColumn) {
                            val index = try {
                                val args = arrayOf<Any?>(
                                    frame, frame, key, key, frame, frame,
                                    key, key, frame, key, frame)
                                // Resolved once under id -330103791, with an eleven-argument
                                // signature that mixes objects and ints.
                                var method = cache.get(-330103791)
                                if (method == null) {
                                    val loaded = ResourceLoader.loadClass(
                                        732 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                        19 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                        View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
                                    val b3: Byte = 2
                                    val b4 = (b3 - 2).toByte()
                                    val os2 = arrayOfNulls<Any>(1)
                                    decodeBytes(b3, b4.toInt(), (b4 - 1).toByte().toInt(), os2)
                                    val intType = Int::class.javaPrimitiveType!!
                                    val classes = arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java)
                                    method = loaded.getMethod(os2[0] as String, *classes)
                                    cache.put(-330103791, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            // Worked index: stride 2, key 5 and offset 3 give 2 * 5 + 3 = 13.
                            val i62 = frame.stride * key + frame.offset
                            val i63 = frame.height
                            cs2[i63] = chars!![index]
                            cs2[i63 + 1] = chars[i62]
                        } else {
                            val firstRow = frame.width
                            val secondRow = frame.stride
                            // Same row: both columns move one step left with wraparound, and they
                            // are written back to the frame. For example, key 5 and limit 0 give
                            // (0 + 5 - 1) % 5 = 4.
                            if (firstRow == secondRow) {
                                val i11a = (frame.limit + key - 1) % key
                                frame.limit = i11a
                                val i12a = (secondColumn + key - 1) % key
                                frame.offset = i12a
                                val i63 = frame.height
                                cs2[i63] = chars!![firstRow * key + i11a]
                                cs2[i63 + 1] = chars[secondRow * key + i12a]
                            } else {
                                // Different rows and different positions: the first character
                                // takes the first row with offset as its column, and the second
                                // takes the second row with limit.
                                val i62 = secondRow * key + frame.limit
                                val i63 = frame.height
                                cs2[i63] = chars!![firstRow * key + secondColumn]
                                cs2[i63 + 1] = chars[i62]
                            }
                        }
                    }
                    frame.height += 2
                }
            }

            // unmask
            var j = 0
            // The XOR runs after substitution and covers every output character, including the odd
            // trailing one.
            while (j < i)
            {
                cs2[j] = (cs2[j].code xor 0x359a).toChar()
                j++
            }
            os[0] = String(cs2)
        }
    }

    /**
     * The usual 31-multiplier combination over the three fields in declaration order. For example,
     * hashes 1, 2 and 3 give (1 * 31 + 2) * 31 + 3 = 1026.
     */
    override fun hashCode(): Int {
        var i2 = type.hashCode()
        var i = sessionId.hashCode()
        return ((((i2 * 31) + i) * 31) + version.hashCode())
    }

    override fun toString(): String {
        val type = this.type
        val sessionId = this.sessionId
        val version = this.version
        // Starts with capacity 89, and StringBuilder grows past that when the field values are
        // longer.
        val builder = StringBuilder(89)
        // The shift byte and length for each segment come from platform calls, not literals, and
        // each segment gets its own result array.
        val b1 = (MotionEvent.axisFromString("") + 15).toByte()
        val i = 18 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val os = arrayOfNulls<Any>(1)
        decodeString(b1, i, "", os)
        // Decoded segments are interned, so repeated toString calls share one String instance per
        // segment.
        val builder1 = builder.append((os[0] as String).intern()).append(type)
        // Second segment: its decoded text is placed between type and sessionId.
        val b2 = (KeyEvent.getModifierMetaStateMask().toByte() + 112).toByte()
        val i1 = 12 - View.MeasureSpec.getMode(0)
        val os1 = arrayOfNulls<Any>(1)
        decodeString(b2, i1, "", os1)
        val builder2 = builder1.append((os1[0] as String).intern()).append(sessionId)
        // Third segment: its decoded text goes before version.
        val b3 = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 17).toByte()
        val i2 = 10 - Color.argb(0, 0, 0, 0)
        val os2 = arrayOfNulls<Any>(1)
        decodeString(b3, i2, "", os2)
        val builder3 = builder2.append((os2[0] as String).intern()).append(version)
        val b4 = (44 - View.MeasureSpec.getSize(0)).toByte()
        val i4 = 1 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val os3 = arrayOfNulls<Any>(1)
        decodeString(b4, i4, "", os3)
        // The fourth decoded segment and the filled builder go to MessageBuilder.build, and its
        // result is returned as the text.
        return MessageBuilder.build(os3[0] as String, builder3)
    }
}
