/*
 * Builds a POST endpoint whose path comes from buildPath. buildPath walks a char array twice with
 * one shared Bounds object. The first pass turns each char into a long through a helper found by
 * reflection and masks it with keyLong. The second pass narrows each long back to a char, and the
 * result goes through CharDecoder.decode and String.format. Each helper Method is resolved once,
 * from ResourceLoader.loadClass and a name that decodeName builds from keyBytes, and is then kept
 * in ResourceLoader.methodCache under a fixed integer key. The companion's init block must run
 * before any of this, since buildPath and decodeName read its fields.
 */
package com.selbevia.origo.network.apiendpoint

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Bounds
import crypto.CharDecoder
import app.reflect.ResourceLoader
import java.lang.reflect.Method

/**
 * The path and list arguments go to OrigoApiEndpoint after the built path and HttpMethod.POST;
 * buildPath takes no input, so the built path does not depend on path.
 */
class ListPostEndpoint(path: String, list: ArrayList<*>) :
    OrigoApiEndpoint(buildPath(), HttpMethod.POST, path, list) {
    companion object {
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * Kept mod 128 and rewritten by buildPath on each step, so its value carries over from one
         * construction to the next.
         */
        @JvmField
        var callIndex: Int

        @JvmField
        var callSlot: Int

        @JvmField
        var keyLong: Long

        /**
         * initKeyBytes runs before the counters are set, so keyBytes is ready before any
         * decodeName call.
         */
        init {
            initKeyBytes()
            callIndex = 0
            callSlot = 1
            keyLong = 5349539913050253923L
        }

        /**
         * Decodes the path format through reflectively resolved helpers.
         */
        private fun buildPath(): String {
            val keyValue = 62009 - AndroidCharacter.getMirror('0').code
            // With callIndex 0, step is 111, callSlot becomes 111 and the odd branch runs; an even
            // step skips the branch and reaches the throw at the end.
            val step = callIndex + 111
            callSlot = step % 128
            if (step % 2 != 0) {
                val encoded = "".toCharArray()
                val bounds = Bounds()
                bounds.key = keyValue
                val length = encoded.size
                val values = LongArray(length)
                bounds.index = 0
                var state = 59
                callSlot = (callIndex + 59) % 128
                // state is 36 while bounds.index is inside encoded and 59 otherwise, so the loop
                // moves to the second pass only once the index reaches encoded.size.
                while (true) {
                    val index = bounds.index
                    if (index < encoded.size) {
                        state = 36
                    }
                    if (state != 36) {
                        val chars = CharArray(length)
                        bounds.index = 0
                        // Neither loop increments bounds.index itself; the helper under
                        // -1001046297 runs after every char, and the loops end only as it moves
                        // the index forward.
                        while (true) {
                            val charIndex = bounds.index
                            if (charIndex < encoded.size) {
                                callIndex = (callSlot + 103) % 128
                                chars[charIndex] = values[charIndex].toInt().toChar()
                                try {
                                    val cache = ResourceLoader.methodCache
                                    // The first pass uses the same cache key, so whichever site
                                    // runs first resolves the Method and the other reuses it
                                    // without calling loadClass or decodeName.
                                    var method = cache[-1001046297]
                                    if (method == null) {
                                        val owner = ResourceLoader.loadClass(
                                            TextUtils.getCapsMode("", 0, 0) + 652,
                                            17 - ((Process.getThreadPriority(0) + 20) shr 6),
                                            (TextUtils.getTrimmedLength("") + 17075).toChar()
                                        ) as Class<*>
                                        val first: Byte = 0
                                        val second = first
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(second, first.toShort(), second.toShort(), name)
                                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                        cache[-1001046297] = method
                                    }
                                    (method as Method).invoke(null, bounds, bounds)
                                    continue
                                } catch (e: Throwable) {
                                    // Method.invoke wraps a helper's exception in
                                    // InvocationTargetException; rethrowing the cause lets the
                                    // helper's own exception reach the caller.
                                    throw e.cause ?: e
                                }
                            }
                            // String.format gets no arguments here, so the decoded text acts as
                            // the whole format.
                            return String.format(CharDecoder.decode(chars))
                        }
                    }
                    val ch = encoded[index]
                    val cache = ResourceLoader.methodCache
                    val charValue = try {
                        var method = cache[-1118805687]
                        if (method == null) {
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (ResourceLoader.loadClass(
                                (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 1275,
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 18,
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 52868).toChar()
                            ) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-1118805687] = method
                        }
                        (method as Method).invoke(null, ch.code, bounds, bounds) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The mask is keyLong XOR a fixed constant, so any change to keyLong changes
                    // every stored value.
                    values[index] = charValue xor (keyLong xor 0x9968523b407fe684UL.toLong())
                    try {
                        var method = cache[-1001046297]
                        if (method == null) {
                            val owner = ResourceLoader.loadClass(
                                652 - (KeyEvent.getMaxKeyCode() shr 16),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 17,
                                (TextUtils.indexOf("", "", 0) + 17075).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val name = arrayOfNulls<Any>(1)
                            decodeName(second, first.toShort(), second.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1001046297] = method
                        }
                        (method as Method).invoke(null, bounds, bounds)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    callIndex = (callSlot + 25) % 128
                    state = 59
                }
            }
            "".toCharArray()
            // Reached when step is even; buildPath then throws instead of returning.
            throw NullPointerException()
        }

        @JvmStatic
        fun initKeyBytes() {
            // decodeName reads keyBytes, so this must run before it does.
            keyBytes = byteArrayOf()
        }

        /**
         * Decodes a reflective method name from [keyBytes] into out[0].
         */
        @JvmStatic
        fun decodeName(seed: Byte, start: Short, size: Short, out: Array<Any?>) {
            val bytes = keyBytes
            var pos = 3 - start * 4
            // With size 0, length is 1, so one byte equal to seed * 3 + 77 (77 for seed 0) is
            // written and returned before keyBytes is read.
            val length = 1 - size * 4
            var value = seed * 3 + 77
            val result = ByteArray(length)
            var i = 0
            if (bytes == null) {
                value = pos + -length
            }
            while (true) {
                val next = i + 1
                result[i] = value.toByte()
                if (next == length) {
                    // The hibyte-0 String constructor maps each byte to a char from 0 to 255
                    // without a charset.
                    out[0] = java.lang.String(result, 0) as String
                    return
                }
                // pos advances before each read, so with start 0 the first byte read is
                // keyBytes[4], and each byte read is subtracted from the running value.
                pos++
                value += -bytes!![pos]
                i = next
            }
        }
    }
}
