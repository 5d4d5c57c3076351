/*
 * Returns the device manufacturer from Build.MANUFACTURER and, only when that field is null,
 * produces a replacement string by running a per-character cipher over an embedded char array.
 * decodeString drives the cipher: for each character it calls four static methods resolved by
 * reflection and cached in ResourceLoader.methodCache. Two of them read indices from a shared
 * Token, one receives the token with two ints, and one combines two ints into a char. The names of
 * those methods come from decodeName, which needs methodNameBytes, and the final XOR needs the key
 * fields, so the init block fills both before invoke can run.
 */
package com.selbevia.origo.analytics.decode

import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Token
import java.lang.reflect.Method
import app.reflect.ResourceLoader

/**
 * Supplies [Build.MANUFACTURER], falling back to a string decoded at runtime when it is null.
 */
internal object ManufacturerSupplier : () -> String {

    /**
     * Each of keyLong, keyInt and keyChar is XORed with this mask before entering the
     * per-character XOR in decodeString.
     */
    private const val KEY_MASK = -0x755c7dd818281c33L

    @JvmField
    var keyChar: Char = '\u0000'

    @JvmField
    var keyInt: Int = 0

    @JvmField
    var keyLong: Long = 0L

    /**
     * This is the step table read by decodeName, and its size also feeds the second method lookup
     * in decodeString. It is null until initMethodNameBytes runs.
     */
    @JvmField
    var methodNameBytes: ByteArray? = null

    // Control-flow counters updated on every call.
    @JvmField
    var cipherCounter: Int = 0

    @JvmField
    var cipherCounterMirror: Int = 0

    @JvmField
    var flowCounter: Int = 0

    @JvmField
    var flowCounterMirror: Int = 0

    /**
     * Runs once when the object is first accessed, so the table and keys are set before any
     * decoding. The counters are reset in between.
     */
    init {
        initMethodNameBytes()
        cipherCounter = 0
        cipherCounterMirror = 1
        flowCounter = 0
        flowCounterMirror = 1
        initKeys()
        // With flowCounter just reset to 0 the step is 81, which is odd, and the mirror is left at
        // 81.
        val step = flowCounter + 81
        flowCounterMirror = step % 128
        if (step % 2 == 0) {
            88 / 0
        }
    }

    override fun invoke(): String {
        val counter = flowCounter
        val first = counter + 39
        flowCounterMirror = first % 128
        // The second value overwrites the first in the mirror, so only counter + 9 survives.
        val second = counter + 9
        flowCounterMirror = second % 128
        var manufacturer: String? = Build.MANUFACTURER
        if (manufacturer == null) {
            val step = flowCounterMirror + 77
            flowCounter = step % 128
            // The parity of the step picks one of two decodeString argument sets. The branches
            // differ by one in the seed and by Color.argb(0, 0, 1, 1) in the offset.
            val branch = if (step % 2 != 0) 13 else 39
            // currentThreadTimeMillis is never negative, so the three-way comparison against -1
            // gives 1. The seed is then (-1).toChar(), which is 0xFFFF, in the first branch and 0
            // in the second.
            val threadTime = SystemClock.currentThreadTimeMillis()
            val decoded: Any?
            if (branch != 39) {
                val offset = Color.argb(0, 0, 1, 1) + 1475306534
                val out = arrayOfNulls<Any>(1)
                decodeString(
                    (0 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                    offset,
                    out
                )
                decoded = out[0]
            } else {
                val offset = 1475306534 - Color.argb(0, 0, 0, 0)
                val out = arrayOfNulls<Any>(1)
                decodeString(
                    (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                    offset,
                    out
                )
                decoded = out[0]
            }
            // Interning makes repeated fallbacks return one shared String instance.
            manufacturer = (decoded as String).intern()
        }
        // When Build.MANUFACTURER is present, flowCounter is unchanged from 0, so the step is 43,
        // which is odd, and the value is returned.
        val step = flowCounter + 43
        flowCounterMirror = step % 128
        if (step % 2 != 0) {
            return manufacturer
        }
        throw NullPointerException()
    }

    /**
     * These fixed key values feed only the final XOR in decodeString.
     */
    @JvmStatic
    fun initKeys() {
        keyInt = -405281843
        keyChar = '\u2363'
        keyLong = -8456772567366638643L
    }

    /**
     * Decodes the fallback string into `out[0]`, resolving the cipher steps by reflection.
     */
    @JvmStatic
    fun decodeString(seed: Char, offset: Int, out: Array<Any?>) {
        val key = "\u2672\uef64\ucc57\u7ee4".toCharArray()
        // Decoding runs only when cipherCounter + 17 is odd. From the initial 0 the sum is 17, so
        // the first call decodes.
        val step = cipherCounter + 17
        cipherCounterMirror = step % 128
        if (step % 2 != 0) {
            val encoded = "\u35e8\u35b4\ud0d2\u54c7\u36f7\u174d\u9434".toCharArray()
            val register = "\u0000\u0000\u0000\u0000".toCharArray()
            val token = Token()
            val keyLength = key.size
            // The loop mutates these working copies, and their state carries from one character to
            // the next.
            val keyCopy = CharArray(keyLength)
            val registerLength = register.size
            val registerCopy = CharArray(registerLength)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            System.arraycopy(register, 0, registerCopy, 0, registerLength)
            // The seed is folded into the first key char, and the low 16 bits of offset are added
            // to register slot 2, so both arguments affect the output.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            registerCopy[2] = (registerCopy[2].code + offset.toChar().code).toChar()
            // plain holds one char per encoded char. token.position indexes both arrays and serves
            // as the loop counter.
            val length = encoded.size
            val plain = CharArray(length)
            token.position = 0
            while (true) {
                if (token.position >= length) {
                    val result = String(plain)
                    val done = cipherCounter + 29
                    cipherCounterMirror = done % 128
                    out[0] = result
                    return
                }
                // The mirror plus 51 is kept mod 128, so for example a mirror of 17 gives 68 in
                // cipherCounter.
                val next = cipherCounterMirror + 51
                cipherCounter = next % 128
                val cache = ResourceLoader.methodCache
                // The first resolved method takes the token as its only argument. Its Int result
                // indexes the four-slot registerCopy, so it has to lie in 0..3.
                val registerIndex: Int = try {
                    var method = cache.get(868111226)
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            Color.red(0) + 713,
                            19 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 17964).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, (zero.toInt() or 6).toByte(), zero.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache.put(868111226, method)
                    }
                    (method as Method).invoke(null, token) as Int
                } catch (e: Throwable) {
                    // The reflective wrapper is unwrapped so the invoked method's own exception
                    // propagates.
                    throw e.cause ?: e
                }
                // This result indexes both keyCopy and registerCopy further down, so it must also
                // stay within 0..3.
                val keyIndex: Int = try {
                    var method = cache.get(-1543929734)
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            TextUtils.indexOf("", '0') + 1107,
                            68 - AndroidCharacter.getMirror('0').code,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        // The !! requires initMethodNameBytes to have run. The table size becomes
                        // base, and the size minus 4 becomes start, which is 0 for the current
                        // four bytes.
                        val size = methodNameBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, size, (size - 4).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache.put(-1543929734, method)
                    }
                    (method as Method).invoke(null, token) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char is chosen by position mod 4, so position 5 uses keyCopy[1].
                val scaled = keyCopy[token.position % 4].code * 32718
                val registerChar = registerCopy[registerIndex]
                // The return value of this method is discarded, so it matters only through any
                // effect it has on token before token.value is read below.
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = registerChar.code
                    args[1] = scaled
                    args[0] = token
                    var method = cache.get(-706639657)
                    if (method == null) {
                        val classIndex = 1165 - MotionEvent.axisFromString("")
                        val classLength = Color.argb(0, 0, 0, 0) + 18
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ResourceLoader.loadClass(
                            classIndex,
                            classLength,
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, (zero.toInt() or 7).toByte(), zero.toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-706639657, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val scaledNext = keyCopy[keyIndex].code * 32718
                val registerCharNext = registerCopy[registerIndex]
                // This method turns the scaled key char at keyIndex and the current register char
                // into a Char. That Char is written back into registerCopy, which carries register
                // state into later positions.
                val mixed: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = registerCharNext.code
                    args[0] = scaledNext
                    var method = cache.get(882554922)
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 287,
                            KeyEvent.normalizeMetaState(0) + 26,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 37479).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val same: Byte = zero
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, same, same.toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(882554922, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                registerCopy[keyIndex] = mixed
                // The key slot takes token.value, which feeds this position's XOR and every later
                // read of that slot.
                keyCopy[keyIndex] = token.value
                val current = keyCopy[keyIndex]
                val position = token.position
                // The output char is the XOR of the updated key char, the encoded char and the
                // three masked key fields. The keyInt and keyChar terms are first narrowed to Int
                // and to Char, and because the result is cut to a Char, only the low 16 bits of
                // every operand count.
                plain[position] = (current.code.toLong() xor encoded[position].code.toLong()
                        xor (keyLong xor KEY_MASK)
                        xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                        xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                token.position = position + 1
            }
        }
        "\u35e8\u35b4\ud0d2\u54c7\u36f7\u174d\u9434".toCharArray()
        throw NullPointerException()
    }

    /**
     * Decodes a reflective method name from [methodNameBytes] into `out[0]`.
     */
    @JvmStatic
    fun decodeName(count: Byte, base: Byte, start: Short, out: Array<Any?>) {
        // position starts at start * 2 + 4, and the name length is 1 - count * 3. Every caller
        // passes count 0, which gives a one-char name whose byte is 72 - base, with no table read.
        var position = start * 2 + 4
        val table = methodNameBytes
        val length = 1 - count * 3
        var value = 72 - base
        val bytes = ByteArray(length)
        val last = length - 1
        var index: Int
        // With a null table the first byte becomes last + position instead of 72 - base, so the
        // result depends on start rather than base.
        if (table == null) {
            value = last + position
            position++
            index = 0
        } else {
            index = 0
        }
        // Each further byte is the previous value plus the next table step, read forward from
        // position. The loop stops after writing the byte at index last.
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to one char, and negative bytes become chars 128 to
                // 255.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            val step = table!![position]
            position++
            value += step
        }
    }

    /**
     * Must run before decodeName reads the table and before decodeString takes its size.
     */
    @JvmStatic
    fun initMethodNameBytes() {
        methodNameBytes = byteArrayOf(75, -63, 3, 91)
    }
}
