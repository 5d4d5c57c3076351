/*
 * Produces a string on demand. It unwraps a Lazy holder through LazyUnwrapper and calls a
 * no-argument method "c", found by reflection on a class from ResourceLoader.loadClass. When that
 * first call gives null or blank text, the result is instead built from the companion's
 * cipherText, key ints and XOR_MASK, with help from static methods that are also found
 * reflectively and cached in ResourceLoader.methodCache under fixed integer keys. The companion
 * counters cursor and cursorAlt change at almost every step, and their parity picks one of two
 * branches in several places, so the path taken depends on earlier calls. decodeString builds
 * those methods' names from keyBytes, which the companion init fills.
 */
package com.selbevia.origo.analytics.decode

import app.reflect.ResourceLoader

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.TableEntry
import java.lang.reflect.Method
import util.StringChecks

/**
 * Acts as a () -> String? function. lazyHolder is a public mutable field and is read afresh each
 * time it is needed, so replacing it changes what later unwraps see.
 */
class StringDecoder(@JvmField var lazyHolder: Lazy<Any>) : () -> String? {
    override fun invoke(): String? {
        val holder = lazyHolder
        // cursorAlt is advanced before the unwrap and cursor after it. Both stay within 0..127
        // because each is taken modulo 128 of a non-negative sum.
        LazyUnwrapper.cursorAlt = (LazyUnwrapper.cursor + 107) % 128
        val unwrapped = LazyUnwrapper.unwrap(holder)
        LazyUnwrapper.cursor = (LazyUnwrapper.cursorAlt + 1) % 128
        val methods = ResourceLoader.methodCache
        val text = try {
            // The reflected method is looked up once under key 981973196 and reused from the
            // shared cache after that. On a miss the class is resolved from three derived
            // arguments and the method is stored back.
            var method = methods[981973196]
            if (method == null) {
                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                // The sign of packed is folded to -1, 0 or 1, and the char argument is -1 minus
                // that value, converted to Char.
                val type = (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
                method = (ResourceLoader.loadClass(
                    MotionEvent.axisFromString("") + 34,
                    33 - Color.blue(0),
                    type
                ) as Class<*>).getMethod("c")
                methods[981973196] = method
            }
            (method as Method).invoke(unwrapped)
        } catch (e: Throwable) {
            // Reflection wraps the target's exception in InvocationTargetException, so the cause
            // is rethrown to surface the real failure. Errors raised by the lookup itself have no
            // cause and are rethrown unchanged.
            throw e.cause ?: e
        }
        // A non-null result that is not a CharSequence fails here with ClassCastException.
        val sequence = text as CharSequence?
        val result: String?
        if (sequence == null || StringChecks.isBlank(sequence)) {
            val offsetBase = TextUtils.getOffsetBefore("", 0) + 912361244
            val multiplier = View.resolveSize(0, 0).toShort()
            val start = (KeyEvent.getMaxKeyCode() shr 16) - 902870348
            val lengthSeed = TextUtils.getCapsMode("", 0, 0) - 42
            val mask = (-1 - TextUtils.lastIndexOf("", '0')).toByte()
            // state carries index, first, second and flag across the reflected call and the loop
            // below. The helper method mutates it in place.
            val state = TableEntry()
            val builder = StringBuilder()
            // count comes from a static (Int, Int) -> Int method cached under -1118461677, called
            // with lengthSeed and keyHigh. The same key is used at two later sites, so whichever
            // site loads the method first fills the cache for the others.
            var count = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = keyHigh
                args[0] = lengthSeed
                val table = ResourceLoader.methodCache
                var method = table[-1118461677]
                if (method == null) {
                    val complex = TypedValue.complexToFloat(0)
                    val owner = ResourceLoader.loadClass(
                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 1166,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 18,
                        TextUtils.getOffsetBefore("", 0).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    // Seed 0 gives decodeString a length of 1 - 0*4 = 1. It writes one byte and
                    // returns before reading keyBytes, so the method name is one character long.
                    decodeString(zero, (zero.toInt() or 7).toByte().toShort(), zero.toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    table[-1118461677] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // missing is 1 only when the first lookup returned -1. It then adds 1 to the starting
            // index chosen further down.
            val missing = if (count == -1) 1 else 0
            if (missing != 0) {
                var bytes = cipherText
                if (bytes != null) {
                    // The parity of cursor + 19 decides whether conversion starts at index 1 or
                    // index 0. Either way, decoded has the same length as cipherText.
                    val step = cursor + 19
                    cursorAlt = step % 128
                    val decoded: ByteArray
                    var index: Int
                    val length: Int
                    if (step % 2 == 0) {
                        length = bytes.size
                        decoded = ByteArray(length)
                        index = 1
                    } else {
                        length = bytes.size
                        decoded = ByteArray(length)
                        index = 0
                    }
                    while (index < length) {
                        val loopStep = cursor + 73
                        cursorAlt = loopStep % 128
                        if (loopStep % 2 == 0) {
                            val value = bytes[index]
                            val converted = try {
                                val args = arrayOf<Any?>(value.toInt())
                                val table = ResourceLoader.methodCache
                                var method = table[-297201932]
                                if (method == null) {
                                    val owner = ResourceLoader.loadClass(
                                        1045 - MotionEvent.axisFromString(""),
                                        20 - Drawable.resolveOpacity(0, 0),
                                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 1684).toChar()
                                    ) as Class<*>
                                    // keyBytes must already be set, or !! throws. Passing
                                    // tableSize - 4 as offset with seed 0 again yields a
                                    // one-character name.
                                    val tableSize = keyBytes!!.size.toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(0, tableSize.toShort(), (tableSize - 4).toByte().toShort(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    table[-297201932] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = converted
                            index = index shr 1
                        } else {
                            val value = bytes[index]
                            val converted = try {
                                val args = arrayOf<Any?>(value.toInt())
                                val table = ResourceLoader.methodCache
                                var method = table[-297201932]
                                if (method == null) {
                                    val owner = ResourceLoader.loadClass(
                                        1046 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                        TextUtils.indexOf("", '0') + 21,
                                        ((ViewConfiguration.getScrollBarSize() shr 8) + 1684).toChar()
                                    ) as Class<*>
                                    val tableSize = keyBytes!!.size.toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeString(0, tableSize.toShort(), (tableSize - 4).toByte().toShort(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    table[-297201932] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = converted
                            index++
                        }
                    }
                    // Only the local reference is replaced. The companion's cipherText field keeps
                    // its original bytes for the reads below.
                    bytes = decoded
                }
                // This is reached as null only when cipherText itself was null.
                if (bytes == null) {
                    throw NullPointerException()
                }
                // An odd cursor + 45 takes the XOR-and-add branch. An even value takes the
                // divide-and-shift branch. Both fill shifted.
                val step = cursor + 45
                cursorAlt = step % 128
                val shifted: Int
                if (step % 2 != 0) {
                    val table = cipherText
                    val low = keyLow
                    // picked is used directly as an index into cipherText, so any value outside 0
                    // until cipherText.size throws ArrayIndexOutOfBoundsException.
                    val picked = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = low
                        args[0] = start
                        val methodTable = ResourceLoader.methodCache
                        var method = methodTable[-1118461677]
                        if (method == null) {
                            val first = 1166 - View.combineMeasuredStates(0, 0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ResourceLoader.loadClass(
                                first,
                                18 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                View.MeasureSpec.getMode(0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(zero, (zero.toInt() or 7).toByte().toShort(), zero.toShort(), nameOut)
                            val name = nameOut[0] as String
                            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methodTable[-1118461677] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The chosen byte is XORed with the 64-bit mask and cut back to a signed byte.
                    // It is then added to the low 32 bits of keyHigh XOR XOR_MASK.
                    shifted = (table!![picked].toLong() xor XOR_MASK).toInt().toByte().toInt() +
                        (keyHigh.toLong() xor XOR_MASK).toInt()
                } else {
                    val table = cipherText
                    val low = keyLow
                    val picked = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = low
                        args[0] = start
                        val methodTable = ResourceLoader.methodCache
                        var method = methodTable[-1118461677]
                        if (method == null) {
                            val owner = ResourceLoader.loadClass(
                                1214 - AndroidCharacter.getMirror('0').code,
                                Color.red(0) + 18,
                                TextUtils.getTrimmedLength("").toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(zero, (zero.toInt() or 7).toByte().toShort(), zero.toShort(), nameOut)
                            val name = nameOut[0] as String
                            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methodTable[-1118461677] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    shifted = (table!![picked].toLong() / -9083864759503788842L).toInt().toByte().toInt() ushr
                        (keyHigh.toLong() + -9083864759503788842L).toInt()
                }
                // Truncating to a signed byte keeps count within -128..127.
                count = shifted.toByte().toInt()
            }
            // When count is zero or negative no character is produced, so builder stays empty and
            // the method returns an empty interned string.
            if (count > 0) {
                val step = cursorAlt + 53
                cursor = step % 128
                val base: Int
                val extra: Int
                if (step % 2 != 0) {
                    // The starting read position for the loop goes into state.index, plus extra
                    // when the first lookup reported -1.
                    base = (start + count) * 2 shl (keyLow.toLong() * -9083864759503788842L).toInt()
                    extra = if (missing == 0) 0 else 1
                } else {
                    base = (keyLow.toLong() xor XOR_MASK).toInt() + (start + count - 2)
                    extra = if (missing == 0) 0 else 1
                }
                state.index = base + extra
                val mid = keyMid
                // A static method with parameters (Any, Int, Int, Any), cached under -26226656,
                // receives state, offsetBase, keyMid and builder. Its return value is cast to
                // StringBuilder, and state.second is appended to it as the first character.
                val appended = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = mid
                    args[1] = offsetBase
                    args[0] = state
                    val table = ResourceLoader.methodCache
                    var method = table[-26226656]
                    if (method == null) {
                        val first = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 948
                        val length = PointF.length(0.0f, 0.0f)
                        val owner = ResourceLoader.loadClass(
                            first,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 19,
                            (9442 - Color.blue(0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val zeroCopy: Byte = zero
                        val nameOut = arrayOfNulls<Any>(1)
                        // All three arguments are zero, so the name is again one character long.
                        decodeString(zero, zeroCopy.toShort(), zeroCopy.toShort(), nameOut)
                        val name = nameOut[0] as String
                        method = owner.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        table[-26226656] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.second)
                // first always holds the previous character, because each new one is derived from
                // it.
                state.first = state.second
                var bytes = cipherText
                if (bytes != null) {
                    val length = bytes.size
                    val decoded = ByteArray(length)
                    var position = 0
                    while (position < length) {
                        decoded[position] = (bytes[position].toLong() xor XOR_MASK).toInt().toByte()
                        position++
                        cursorAlt = (cursor + 69) % 128
                    }
                    bytes = decoded
                }
                // hasBytes records whether cipherText was non-null. When it is 0, the loop throws
                // on its first pass, after one character has already been appended.
                val hasBytes = if (bytes != null) 1 else 0
                var position = 1
                // state.flag mirrors the position, and the loop appends count - 1 more characters.
                // For example, count = 3 gives the reflected first character plus positions 1 and
                // 2, three characters in all.
                while (true) {
                    state.flag = position
                    if (position >= count) {
                        break
                    }
                    if (hasBytes == 0) {
                        state.index--
                        throw NullPointerException()
                    }
                    // An odd cursorAlt + 49 reads cipherText forward and subtracts from the
                    // previous char. An even value reads backward and adds. Both steps mix in
                    // multiplier and mask.
                    val loopStep = cursorAlt + 49
                    cursor = loopStep % 128
                    if (loopStep % 2 != 0) {
                        val value = (cipherText!![state.index++].toLong() xor XOR_MASK).toInt().toByte()
                        state.second = (state.first.code - ((value * multiplier).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (cipherText!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                        state.second = (state.first.code + ((value + multiplier).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.second)
                    state.first = state.second
                    position = state.flag + 1
                }
            }
            // Interning makes equal results share one String instance.
            result = builder.toString().intern()
        } else {
            // For non-blank text, the holder is unwrapped and "c" is invoked a second time, and
            // that second return value becomes the result. The counters advance again along the
            // way.
            val holderAgain = lazyHolder
            LazyUnwrapper.cursorAlt = (LazyUnwrapper.cursor + 107) % 128
            val unwrappedAgain = LazyUnwrapper.unwrap(holderAgain)
            LazyUnwrapper.cursor = (LazyUnwrapper.cursorAlt + 1) % 128
            result = try {
                var method = methods[981973196]
                if (method == null) {
                    val type = (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    val first = 32 - TextUtils.indexOf("", '0', 0, 0)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    method = (ResourceLoader.loadClass(
                        first,
                        33 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        type
                    ) as Class<*>).getMethod("c")
                    methods[981973196] = method
                }
                (method as Method).invoke(unwrappedAgain) as String?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return result
    }

    companion object {
        /**
         * XOR_MASK is 64 bits wide, but each use narrows the result to Int or Byte, so only its
         * low bits reach the output.
         */
        private const val XOR_MASK = -0x7e105eded1e99b2aL

        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * This block runs after keyBytes = null in declaration order, so the array it assigns is
         * not overwritten by that initializer.
         */
        init {
            initKeyBytes()
        }

        /**
         * cursor and cursorAlt are shared by every instance. Each invoke reads and writes them
         * without locking, so their values depend on all prior calls.
         */
        @JvmField
        var cursor = 0

        @JvmField
        var cursorAlt = 1

        @JvmField
        var keyHigh: Int = 773219583

        @JvmField
        var keyLow: Int = 466014618

        /**
         * cipherText is indexed by picked and by state.index. Its size bounds both of them.
         */
        @JvmField
        var cipherText: ByteArray? = byteArrayOf(
            8, 33, -34, -41, -43, 43, 47
        )

        @JvmField
        var keyMid: Int = -410509841

        @JvmStatic
        fun initKeyBytes() {
            // With every call in this class passing seed 0, decodeString returns before reading
            // any of these bytes.
            keyBytes = byteArrayOf(84, -111, 49, -54)
        }

        // Builds a string from a running sum over keyBytes and stores it in out[0].
        @JvmStatic
        fun decodeString(seed: Byte, start: Short, offset: Short, out: Array<Any?>) {
            // seed 0 gives length 1, and each negative seed adds 4 more. Any positive seed makes
            // the length negative, so ByteArray throws NegativeArraySizeException.
            val length = 1 - seed * 4
            // Reading starts at offset * 3 + 4 in keyBytes and moves forward one byte per output
            // byte after the first.
            var index = offset * 3 + 4
            val table = keyBytes
            // The first output byte is 116 - start, truncated to a byte when stored.
            var value = 116 - start
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            // When keyBytes is null, the first value is reset to last + index instead of using
            // start. Any length above 1 then fails at table!! on the next step.
            if (table == null) {
                val previous = index
                index++
                position = 0
                value = last + previous
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                // The loop stops right after writing position last, so it writes exactly length
                // bytes and reads length - 1 key bytes.
                if (position == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each key byte is a signed delta added to the running value, and the sum is
                // truncated to a byte when written.
                val delta = table!![index]
                index++
                position = next
                value += delta
            }
        }
    }
}
