/*
 * Holds a wallet payload and a positioning response as a Gson-mapped, Serializable data class
 * whose toString text is assembled from labels decrypted at run time. decryptString transforms the
 * companion's key table through reflected static methods, runs a 16-round Feistel-style loop over
 * blocks of two ints, and trims the output to a requested length. Reflected methods are resolved
 * through invokeCached, which stores each one in ResourceLoader.methodCache under an integer key
 * so later calls reuse it. decodeName builds the method names those lookups need from
 * encodedBytes.
 */
package com.selbevia.origo.provisioning.data.response

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.selbevia.origo.provisioning.data.request.GoogleWallet
import com.d.cipher.SboxState
import app.reflect.ResourceLoader
import text.MessageBuilder
import java.io.Serializable
import java.lang.reflect.Method

data class ProvisioningData (

	@SerializedName("googleWallet") var googleWallet : GoogleWallet,
	@SerializedName("positioning") var origoPositioningResponse : OrigoPositioningResponse
):Serializable {
private companion object {
 /**
  * decodeName reads this array as its source bytes and takes a separate path when it is null.
  */
 private var encodedBytes: ByteArray? = byteArrayOf()
 private val keyTable: IntArray? = intArrayOf()

    /**
     * Looks up a reflected method in the shared cache, resolving and caching it on a miss,
     * and invokes it statically. Invocation failures are rethrown as their cause.
     */
    private fun invokeCached(cacheKey: Int, resolve: () -> Method, args: Array<Any?>): Any? {
        // The resolve lambda runs only on a cache miss, so after the first success for a key every
        // later call reuses the stored Method.
        try {
            @Suppress("UNCHECKED_CAST")
            val cache = ResourceLoader.methodCache as MutableMap<Any?, Any?>
            var method = cache[cacheKey]
            if (method == null) {
                method = resolve()
                cache[cacheKey] = method
            }
            // A null receiver means the resolved method is invoked as a static method, with args
            // spread as its parameters.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps errors thrown by the target in an InvocationTargetException, so
            // rethrowing the cause surfaces the original error; a throwable with no cause is
            // rethrown unchanged.
            throw e.cause ?: e
        }
    }

    /** Builds a short name from the encoded bytes, starting from the given seed. */
    private fun decodeName(start: Int, offset: Int, seed: Byte): String {
        // With start 0 the size is 1, so only the seeded value is written and the loop returns
        // before any source byte is read.
        var value = seed + 117
        val source = encodedBytes
        val size = 1 - start * 3
        var position = offset * 3 + 4
        val result = ByteArray(size)
        var written: Int
        if (source == null) {
            val next = position + 1
            written = 0
            value = position + value
            position = next
        } else {
            written = 0
        }
        // Each pass writes the running value and then adds the next source byte to it, so each
        // output byte is the seed plus the sum of the bytes read so far.
        while (true) {
            val next = written + 1
            result[written] = value.toByte()
            if (next == size) {
                // Each byte becomes one char with a zero high byte
                return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
            }
            val current = source!![position]
            position++
            written = next
            value = current + value
        }
    }

    /** Decrypts the given blocks with the transformed key table and returns the first [length] chars. */
    private fun decryptString(message: IntArray, length: Int): String {
        val state = SboxState()
        val block = CharArray(4)
        val bufCharArray = CharArray(message.size * 2)
        var table = keyTable
        if (table != null) {
            val transformed = IntArray(table.size)
            for (index in table.indices) {
                transformed[index] = invokeCached(-1377888255, {
                    (ResourceLoader.loadClass(
                        892 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        19 - Color.argb(0, 0, 0, 0),
                        (26243 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                    ) as Class<*>).getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType)
                }, arrayOf<Any?>(table[index])) as Int
            }
            table = transformed
        }
        // Only the length of the first transformed table is used; the key contents come from the
        // second transformation below.
        val keyLength = table!!.size
        val key = IntArray(keyLength)
        // This loop uses the same cache key as the first one, so once the first loop has run at
        // least once, the resolve lambda here is never reached.
        var source = keyTable
        if (source != null) {
            val transformed = IntArray(source.size)
            for (index in source.indices) {
                transformed[index] = invokeCached(-1377888255, {
                    val classId = TextUtils.indexOf("", '0', 0) + 893
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    (ResourceLoader.loadClass(
                        classId,
                        20 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                        (26243 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                    ) as Class<*>).getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType)
                }, arrayOf<Any?>(source[index])) as Int
            }
            source = transformed
        }
        System.arraycopy(source!!, 0, key, 0, keyLength)

        state.index = 0
        // Ints are read in pairs, so message.size must be even. Nothing else in this loop changes
        // state.index, so progress depends on the call at the end of the block that receives
        // state.
        while (state.index < message.size) {
            val right = state.index
            val first = message[right]
            block[0] = (first shr 16).toChar()
            block[1] = first.toChar()
            val second = message[right + 1]
            block[2] = (second shr 16).toChar()
            block[3] = second.toChar()
            // Each half is rebuilt from two 16-bit chars, putting the high char in the upper bits.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            SboxState.reverseWords(key)

            // The rounds use key[0] to key[15] and the final step uses key[16] and key[17], so the
            // key needs at least 18 entries.
            for (round in 0 until 16) {
                state.left = state.left xor key[round]
                val mixed = SboxState.sboxRound(state.left)
                val next = invokeCached(-2061445437, {
                    (ResourceLoader.loadClass(
                        211 - TextUtils.getTrimmedLength(""),
                        24 - MotionEvent.axisFromString(""),
                        (39764 - Color.green(0)).toChar()
                    ) as Class<*>).getMethod(
                        decodeName(0, 0, 0),
                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                    )
                }, arrayOf<Any?>(state, mixed, state, state)) as Int
                state.left = state.right
                state.right = next
            }

            // The halves are swapped back, then XORed with the last two key words.
            val temp = state.left
            val temp2 = state.right
            val newRight = temp xor key[16]
            state.right = newRight
            val newLeft = temp2 xor key[17]
            state.left = newLeft
            // Here ushr is used where the input used shr, but toChar keeps only the low 16 bits,
            // so both give the same char.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            SboxState.reverseWords(key)

            // Each int yields two chars, so the char offset is twice the int index; index 2 writes
            // chars 4 to 7.
            val position = state.index * 2
            bufCharArray[position] = block[0]
            bufCharArray[position + 1] = block[1]
            bufCharArray[position + 2] = block[2]
            bufCharArray[position + 3] = block[3]

            // Updates the cipher state after each block
            invokeCached(1576711864, {
                val classId = 751 - (KeyEvent.getMaxKeyCode() shr 16)
                val nameLength = ExpandableListView.getPackedPositionType(0L) + 19
                val distance = PointF.length(0.0f, 0.0f)
                (ResourceLoader.loadClass(
                    classId,
                    nameLength,
                    ((if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 47902).toChar()
                ) as Class<*>).getMethod(decodeName(0, 0, encodedBytes!!.size.toByte()), Any::class.java, Any::class.java)
            }, arrayOf<Any?>(state, state))
        }
        // Only the first length chars are returned, which drops any tail of the last block; a
        // length above message.size * 2 throws.
        return String(bufCharArray, 0, length)
    }

}

 override fun toString(): String {
    // The capacity of 90 is only an initial size, and the builder grows if the parts are longer.
    val builder = StringBuilder(90)
    val walletLabel = decryptString(intArrayOf(), 29 - TextUtils.indexOf("", '0', 0))
    // intern() returns the pooled instance of each decrypted label.
    builder.append(walletLabel.intern()).append(googleWallet)
    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    val positioningLabel = decryptString(intArrayOf(), (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 27)
    builder.append(positioningLabel.intern()).append(origoPositioningResponse)
    // The suffix comes from a single two-int block and is passed with the builder to
    // MessageBuilder.build, whose result is returned.
    val suffix = decryptString(intArrayOf(-829806389, 1033130284), 1 - View.MeasureSpec.getMode(0))
    return MessageBuilder.build(suffix, builder)
 }
}
