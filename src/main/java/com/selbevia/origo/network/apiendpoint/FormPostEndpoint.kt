/*
 * FormPostEndpoint sets up a POST endpoint whose URL and suffix come from decodeString when the
 * class loads, not from literals. The companion init block sets keyBytes and nameSeed before
 * endpoint() or suffix() can run, because decodeName reads keyBytes and decodeString reads
 * nameSeed. decodeString returns early with a token built from its arguments when keyText is
 * empty. Otherwise it walks input one char at a time, calling four reflectively resolved methods
 * that are cached by integer id in ResourceLoader.methodCache, and XORs each char with state
 * carried in a Token. flowState and flowCounter are shared mutable counters that each call
 * updates, and they choose the branch taken.
 */
package com.selbevia.origo.network.apiendpoint

import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Token
import app.reflect.ResourceLoader
import java.lang.reflect.Method

/**
 * Endpoint that performs an HTTP POST.
 */
class FormPostEndpoint(params: List<Pair<String, String>>) :
    OrigoApiEndpoint(endpoint(), OrigoApiEndpoint.HttpMethod.POST, "", suffix(), params) {

    companion object {

        /**
         * keyBytes holds the per-byte deltas that decodeName subtracts. It is null until
         * initKeyBytes runs from the companion init block.
         */
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * Only the low two bits of nameSeed are used, as decodeName's start for the first
         * reflective lookup in decodeString; 237 and 3 gives 1.
         */
        @JvmField
        var nameSeed: Int = 0

        /**
         * Kotlin runs companion initializers in textual order, so keyBytes and nameSeed are set
         * here, and flowState, flowCounter and the xor fields are assigned after this block.
         */
        init {
            initKeyBytes()
        }

        /**
         * flowState and flowCounter are advanced on every decodeString call that passes the early
         * return. Each update takes % 128 of a non-negative sum, so both stay in 0..127.
         */
        @JvmField
        var flowState: Int = 0

        @JvmField
        var flowCounter: Int = 1

        /**
         * xorSeed, xorChar and xorLong are each XORed with the same 64-bit constant inside
         * decodeString's output step, so each contributes only after that mask is removed.
         */
        @JvmField
        var xorSeed: Int = -405281843

        @JvmField
        var xorChar: Char = '\ub2ee'

        @JvmField
        var xorLong: Long = -8456772567366638643L

        /**
         * Calling initKeyBytes again restores keyBytes and nameSeed but leaves the flow counters
         * and xor fields untouched.
         */
        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
            nameSeed = 237
        }

        /**
         * endpoint supplies the URL argument to the superclass constructor. For a minimum fling
         * velocity below 65536 the shift gives 0, so seedChar is char 4634, and Color.blue(0) is
         * 0, so seedInt is 1948723582.
         */
        private fun endpoint(): String {
            val seedChar = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4634).toChar()
            val seedInt = Color.blue(0) + 1948723582
            val out = arrayOfNulls<Any>(1)
            // input and keyText are empty, so decodeString takes its early return and out[0] is
            // always set before the cast.
            decodeString(seedChar, "", "", seedInt, out)
            // Interning makes equal decoded strings share one String instance.
            return (out[0] as String).intern()
        }

        private fun suffix(): String {
            val seedChar = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
            val timeout = ViewConfiguration.getZoomControlsTimeout()
            // This is a sign function of the zoom timeout minus one: for a positive timeout it
            // gives 1 - 1 = 0, and makeMeasureSpec(0, 0) gives seedChar 0.
            val seedInt = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1
            val out = arrayOfNulls<Any>(1)
            decodeString(seedChar, "", "", seedInt, out)
            return (out[0] as String).intern()
        }

        // Decodes an encrypted string using reflectively resolved mixing methods.
        @JvmStatic
        fun decodeString(seedChar: Char, input: String, keyText: String, seedInt: Int, out: Array<Any?>) {
            // Its tables are blank in the tree: it yields an opaque token made from its own arguments.
            if (keyText.isEmpty()) { out[0] = input + seedChar.code + "." + seedInt; return }
            // Trace with flowCounter 1: next is 86 and flowState becomes 86, then nextCounter is
            // 95 and flowCounter becomes 95. 95 is odd, so the decode loop runs.
            val next = flowCounter + 85
            flowState = next % 128
            val parity = next % 2
            val keyChars = keyText.toCharArray()
            val inputChars = input.toCharArray()
            val nextCounter = flowState + 9
            flowCounter = nextCounter % 128
            if (nextCounter % 2 != 0) {
                val tableSource = "".toCharArray()
                val token = Token()
                val stateLength = keyChars.size
                val state = CharArray(stateLength)
                val tableLength = tableSource.size
                val table = CharArray(tableLength)
                // state and table are copies, so the per-char writes at swapIndex leave keyText's
                // chars and tableSource as they were.
                System.arraycopy(keyChars, 0, state, 0, stateLength)
                System.arraycopy(tableSource, 0, table, 0, tableLength)
                // keyText is non-empty past the early return, so state[0] exists to be seeded with
                // seedChar.
                state[0] = (state[0].code xor seedChar.code).toChar()
                table[2] = (table[2].code + seedInt.toChar().code).toChar()
                val inputLength = inputChars.size
                val output = CharArray(inputLength)
                // token carries the loop position and the marker char. The loop reads token.marker
                // only after the reflective calls that receive token.
                token.position = 0
                while (token.position < inputLength) {
                    // Each lookup follows one pattern: check methodCache by a fixed id, and on a
                    // miss load a class through ResourceLoader from three computed values, build
                    // the name with decodeName, resolve it with getMethod and cache it, so later
                    // chars and calls skip the lookup.
                    val methodCache = ResourceLoader.methodCache
                    val tableIndex: Int = try {
                        val args = arrayOf<Any?>(token)
                        var method = methodCache.get(868111226)
                        if (method == null) {
                            val classId = KeyEvent.normalizeMetaState(0) + 713
                            val nameLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 19
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ResourceLoader.loadClass(
                                classId, nameLength,
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 17964).toChar()
                            ) as Class<*>
                            // With nameSeed 237, start is 1 and offset is 0. offset serves as both
                            // decodeName's offset and its length.
                            val start = (nameSeed and 3).toByte()
                            val offset = (start - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(start, offset.toShort(), offset.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java)
                            methodCache.put(868111226, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    val swapIndex: Int = try {
                        val args = arrayOf<Any?>(token)
                        var method = methodCache.get(-1543929734)
                        if (method == null) {
                            val classId = 1106 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val nameLength = 20 - ExpandableListView.getPackedPositionType(0L)
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val type = ResourceLoader.loadClass(
                                classId, nameLength,
                                ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val start = 3.toByte()
                            val offset = (start - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(start, offset.toShort(), offset.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java)
                            methodCache.put(-1543929734, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // state[position % 4] requires state, and so keyText, to hold at least four
                    // chars.
                    val product = state[token.position % 4].code * 32718
                    val tableChar = table[tableIndex]
                    // The third call's return value is discarded. It receives token, product and
                    // the table char's code as Ints.
                    try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = tableChar.code
                        args[1] = product
                        args[0] = token
                        var method = methodCache.get(-706639657)
                        if (method == null) {
                            val classId = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1166
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = ResourceLoader.loadClass(
                                classId,
                                17 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                Color.red(0).toChar()
                            ) as Class<*>
                            val start = 0.toByte()
                            val offset = start
                            val name = arrayOfNulls<Any>(1)
                            decodeName(start, offset.toShort(), offset.toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java, Int::class.java, Int::class.java
                            )
                            methodCache.put(-706639657, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // swapIndex indexes both state and table, so the value returned by the second
                    // call must fall within both arrays.
                    val swapProduct = state[swapIndex].code * 32718
                    val swapSource = table[tableIndex]
                    val swapped: Char = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = swapSource.code
                        args[0] = swapProduct
                        var method = methodCache.get(882554922)
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 287,
                                MotionEvent.axisFromString("") + 27,
                                (MotionEvent.axisFromString("") + 37480).toChar()
                            ) as Class<*>
                            val offset = 0.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(7.toByte(), offset.toShort(), offset.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            methodCache.put(882554922, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // After the swap, state[swapIndex] takes token.marker, so later positions read
                    // state that earlier ones changed. The order of the four calls per char
                    // therefore matters.
                    table[swapIndex] = swapped
                    state[swapIndex] = token.marker
                    val stateChar = token.marker
                    val position = token.position
                    // Each output char is the input char XORed with token.marker and with the
                    // unmasked xorLong, xorSeed and xorChar. xorSeed is narrowed to Int and
                    // xorChar to Char first, and the final toInt().toChar() keeps the low 16 bits.
                    output[position] = ((stateChar.code xor inputChars[position].code).toLong()
                            xor (xorLong xor 0x8aa38227e7d7e3cdUL.toLong())
                            xor (xorSeed.toLong() xor 0x8aa38227e7d7e3cdUL.toLong()).toInt().toLong()
                            xor (xorChar.code.toLong() xor 0x8aa38227e7d7e3cdUL.toLong()).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    // position is advanced only after output[position] is written, so each input
                    // char yields exactly one output char in order.
                    token.position = position + 1
                }
                out[0] = String(output)
                return
            }
            "".toCharArray()
            throw NullPointerException()
        }

        // Decodes a reflective method name from keyBytes.
        @JvmStatic
        fun decodeName(start: Byte, offset: Short, length: Short, out: Array<Any?>) {
            // decodeName fills length*3+1 bytes. The first byte is start+65, and each later byte
            // is the previous value minus keyBytes[index], with index pre-incremented from 3 -
            // 2*offset. With length 0 the size is 1, so only the first byte is written and
            // keyBytes is never read.
            var value = start + 65
            val key = keyBytes
            val size = length * 3 + 1
            var index = 3 - offset * 2
            val bytes = ByteArray(size)
            var pos = 0
            // When keyBytes is null, the starting value is lowered by size. With size 1 the loop
            // still returns before touching key.
            if (key == null) {
                value -= size
            }
            while (true) {
                val nextPos = pos + 1
                bytes[pos] = value.toByte()
                if (nextPos == size) {
                    // ISO_8859_1 maps each byte to the char with the same unsigned 8-bit value, so
                    // the computed values become the name's chars directly.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value -= key!![index]
                pos = nextPos
            }
        }
    }
}
