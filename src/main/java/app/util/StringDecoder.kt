/*
 * Rebuilds strings from packed tables: decodeText builds text from encodedBytes one character at a
 * time, each char being the previous one plus a masked byte, and decodeBlocks runs pairs of ints
 * through sixteen keyed rounds using round keys taken from encodedInts. Both find their helper
 * methods by reflection through ResourceLoader, naming them with unscrambleKey. Each Method is
 * kept in ResourceLoader.methodCache under a fixed int key, so each lookup happens once. The init
 * block must have run first, because it fills keyBytes, the tables and the keys that every call
 * reads. Results go into slot 0 of an array the caller supplies.
 */
package app.util

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.log.CachingLoggerFactory
import app.logging.LoggerFactoryProvider
import app.reflect.ResourceLoader
import com.d.cipher.SboxState
import com.d.cipher.TableEntry
import com.selbevia.origo.wallet.listener.OrigoWalletHealthCallback
import java.lang.reflect.Method
import org.slf4j.Logger

object StringDecoder {
    /**
     * Only the low 32 bits of this constant reach any result, because every use turns the xor back
     * into an Int; where that Int is cut further to a Byte, only the low 8 bits matter.
     */
    private const val XOR_KEY = -0x7E105EDED1E99B2AL

    /**
     * Passed with base to the index helper in decodeText, and also xored with XOR_KEY and added
     * into the start index for the backward read.
     */
    @JvmField
    var key1 = 0

    @JvmField
    var encodedBytes: ByteArray? = null

    @JvmField
    var encodedInts: IntArray? = null

    /**
     * Sent with start to the first count lookup in decodeText; when the count is read from the
     * table, its xored value is also added to the table byte.
     */
    @JvmField
    var key2 = 0

    /**
     * unscrambleKey reads these bytes as the running increments that build helper names, and the
     * bytes at positions 0 and 1 also serve as charSeed for two lookups, so changing them changes
     * the names looked up.
     */
    @JvmField
    var keyBytes: ByteArray? = null

    /**
     * Used only as an argument to the helper that seeds the first character in decodeText.
     */
    @JvmField
    var key3 = 0

    /**
     * Each of the four counters holds a value from 0 to 127 after any update, since every update
     * takes a non-negative sum modulo 128.
     */
    @JvmField
    var counterA = 0

    @JvmField
    var counterB = 0

    @JvmField
    var counterC = 0

    @JvmField
    var counterD = 0

    /**
     * Assigned once in init; no method of this object writes it.
     */
    @JvmField
    val LOG: Logger

    /**
     * initKeyBytes runs before initTables and before any decode, because unscrambleKey
     * dereferences keyBytes with !! whenever a name needs more than one character.
     */
    init {
        initKeyBytes()
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        initTables()

        val factory = LoggerFactoryProvider.getLoggerFactory()
        val name = OrigoWalletHealthCallback::class.java.name
        // The cast throws ClassCastException if the provider returns any factory other than
        // CachingLoggerFactory, which makes initialization of this object fail; the logger takes
        // another class's name rather than this object's.
        LOG = (factory as CachingLoggerFactory).getLogger(name)

        val next = counterC + 57
        counterD = next % 128
        next % 2
    }

    @JvmStatic
    fun initTables() {
        // Each call restores the three keys and replaces both tables with fresh arrays, undoing
        // any writes made earlier through the public fields.
        key2 = 773219479
        key1 = 923553645
        encodedBytes = byteArrayOf(
            36, 51, 32, 51, 55, 41, 11, 57, 60, 46, 6, 33, 39, 59, 13, 46, 38, -51, 24, 43, 47, 79, 60, 59,
            41, 15, 59, -23, 126, 61, 51, 57, 34, 49, -28, 24, 43, 47, 114, 54, 34, 33, 62, 63, -30, 78, 45, 51, 58,
            33, 32, 32, 63, 44, 63, 51, -43, 55, 37, 56, 42, 2, 45, 35, 39, 9, -36, 36, 60, 53, -41, 39, -62, 4,
            -41, 43, 75, 56, 39, -43, 11, 39, -107, 122, 57, 63, 37, 46, 61, -32, 4, -41, 43, 126, 50, 46, 45, 58,
            59, -18, 74, 41, 63, 38, 45, 44, 45, -28, -14, -29, -32, -28, -27, -8, -29, -15, -24, -18, -30, -12,
            -101, -29, -5, -16, -31, -106, -13, -15, -17, -99, -2, -7, -75, -61, -110, -106, 54, -25, -30, -112,
            -10, -30, 80, 57, -28, -6, -32, -19, -8, -81, -61, -110, -106, 61, -15, -19, -24, -7, -26, -83, 9, -108,
            -6, -27, -24, -21
        )
        key3 = 146272010
        encodedInts = intArrayOf(
            -630013045, -2031181333, 347959768, -2018533547, -396812165, -690958356, -1268117085, 285420059,
            -450521793, 1104996323, -2008194567, -1697781888, -130701739, -1228104452, 1440297429, -1444754729,
            902747851, -204491609
        )
    }

    @JvmStatic
    fun initKeyBytes() {
        // unscrambleKey starts reading at indexSeed*2+4, so with four entries a name longer than
        // one character needs a negative indexSeed; with indexSeed 0 the first read is index 4,
        // which throws ArrayIndexOutOfBoundsException.
        keyBytes = byteArrayOf(12, 7, 102, -58)
    }

    // Decodes a string from the encoded byte table; the reflective helpers are resolved once and cached.
    @JvmStatic
    fun decodeText(total: Int, shift: Short, base: Int, start: Int, mask: Byte, result: Array<Any?>) {
        // The class of the helpers it resolves is not in the tree (ResourceLoader yields Object): it decodes nothing.
        if (ResourceLoader.loadClass(0, 0, 0.toChar()) == Any::class.java) { result[0] = ""; return }
        // tableEntry holds the running state shared with the reflective helper: index for the
        // backward read, first and second as the previous and current character, and flag as the
        // loop count.
        val tableEntry = TableEntry()
        val builder = StringBuilder()
        val firstKey = key2

        // firstValue is the number of characters to produce; when the helper returns -1, the count
        // is read from encodedBytes instead.
        var firstValue = try {
            val cache = ResourceLoader.methodCache
            // The index lookup below uses the same cache key, so whichever of the two runs first
            // fills the slot for both.
            var method = cache[-1118461677]
            if (method == null) {
                val target = ResourceLoader.loadClass(
                    Gravity.getAbsoluteGravity(0, 0) + 1166,
                    (ViewConfiguration.getTapTimeout() shr 16) + 18,
                    (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                unscrambleKey(0, 0, 0, name)
                method = target.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                cache[-1118461677] = method
            }
            (method as Method).invoke(null, start, firstKey) as Int
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown inside the helper, so the cause is rethrown to
            // surface the helper's own exception; failures that have no cause, such as a missing
            // method, are rethrown unchanged.
            throw e.cause ?: e
        }

        val needsTable = firstValue == -1
        if (needsTable) {
            var bytes = encodedBytes
            if (bytes != null) {
                val length = bytes.size
                val decoded = ByteArray(length)
                var index = 0
                // Both branches fetch the one-argument byte helper under cache key -297201932, so
                // the branch picked by counter parity only changes how the lookup arguments are
                // built.
                while (index < length) {
                    val step = counterB + 65
                    counterA = step % 128
                    if (step % 2 != 0) {
                        val source = bytes[index]
                        val value = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-297201932]
                            if (method == null) {
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val target = ResourceLoader.loadClass(
                                    Process.getGidForName("") + 1047,
                                    21 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                    (TextUtils.getOffsetAfter("", 0) + 1684).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                unscrambleKey(0, 0, 3, name)
                                method = target.getMethod(name[0] as String, Integer.TYPE)
                                cache[-297201932] = method
                            }
                            (method as Method).invoke(null, source.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index = index ushr 0
                    } else {
                        val source = bytes[index]
                        val value = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-297201932]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val target = ResourceLoader.loadClass(
                                    (KeyEvent.getMaxKeyCode() shr 16) + 1046,
                                    (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 19,
                                    (1685 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                unscrambleKey(0, 0, 3, name)
                                method = target.getMethod(name[0] as String, Integer.TYPE)
                                cache[-297201932] = method
                            }
                            (method as Method).invoke(null, source.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index++
                    }
                }
                bytes = decoded
            }
            bytes!!

            val table = encodedBytes
            val secondKey = key1
            // tableIndex comes from the same two-int helper as firstValue, here applied to base
            // and key1, and it must fall inside encodedBytes or the read below throws.
            val tableIndex = try {
                val cache = ResourceLoader.methodCache
                var method = cache[-1118461677]
                if (method == null) {
                    val target = ResourceLoader.loadClass(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 1166,
                        Color.alpha(0) + 18,
                        (ViewConfiguration.getTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unscrambleKey(0, 0, 0, name)
                    method = target.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                    cache[-1118461677] = method
                }
                (method as Method).invoke(null, base, secondKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Cutting the sum to a Byte keeps firstValue in -128..127; if the table term and the
            // key term add up to 255, for instance, the result is -1 and no characters are
            // produced.
            firstValue = ((table!![tableIndex].toLong() xor XOR_KEY).toInt().toByte() +
                    (key2.toLong() xor XOR_KEY).toInt()).toByte().toInt()
        }

        // A count of zero or less skips all decoding, and result[0] receives an empty string.
        if (firstValue > 0) {
            // This is the start of the backward walk; the extra 1 is added only when the count
            // came from the table.
            tableEntry.index = base + firstValue - 2 + (key1.toLong() xor XOR_KEY).toInt() + (if (needsTable) 1 else 0)
            val thirdKey = key3
            // The helper receives tableEntry, total, key3 and builder, and its return value is
            // cast to StringBuilder, so a return of any other type throws ClassCastException.
            val appended = try {
                val cache = ResourceLoader.methodCache
                var method = cache[-26226656]
                if (method == null) {
                    val target = ResourceLoader.loadClass(
                        KeyEvent.normalizeMetaState(0) + 948,
                        18 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (9442 - Color.blue(0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unscrambleKey(0, 0, keyBytes!![1].toShort(), name)
                    method = target.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Integer.TYPE,
                        Integer.TYPE,
                        Any::class.java
                    )
                    cache[-26226656] = method
                }
                (method as Method).invoke(null, tableEntry, total, thirdKey, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(tableEntry.second)

            // first becomes the reference character on which each following character is built.
            tableEntry.first = tableEntry.second
            var bytes = encodedBytes
            if (bytes != null) {
                val step = counterA + 71
                counterB = step % 128
                step % 2
                val length = bytes.size
                val decoded = ByteArray(length)
                val next = counterB + 25
                counterA = next % 128
                next % 2
                for (index in 0 until length) {
                    val counterStep = counterA + 23
                    counterB = counterStep % 128
                    counterStep % 2
                    decoded[index] = (bytes[index].toLong() xor XOR_KEY).toInt().toByte()
                }
                bytes = decoded
            }
            // haveTable is false only when encodedBytes is null; in that case the first loop pass
            // throws NullPointerException, unless firstValue is 1 and the loop never runs.
            val haveTable = bytes != null
            tableEntry.flag = 1
            // flag counts from 1, so a count of n adds n-1 characters here after the one appended
            // above.
            while (tableEntry.flag < firstValue) {
                if (!haveTable) {
                    tableEntry.index--
                    throw NullPointerException()
                }
                // The table is read backward: the post-decrement leaves tableEntry.index on the
                // next lower position, and it must stay at 0 or above for all firstValue-1 reads.
                val decodedByte = (encodedBytes!![tableEntry.index--].toLong() xor XOR_KEY).toInt().toByte()
                // Each character is the previous one plus a delta: a decoded byte of 10, shift 5
                // and mask 2 give 15 xor 2 = 13, so a previous code of 65 yields 78; toChar keeps
                // only the low 16 bits of the sum.
                tableEntry.second =
                    (tableEntry.first.code + ((decodedByte + shift).toByte().toInt() xor mask.toInt())).toChar()
                builder.append(tableEntry.second)
                tableEntry.first = tableEntry.second
                tableEntry.flag++
            }
        }

        result[0] = builder.toString()
    }

    // Decrypts pairs of ints with a 16-round Feistel scheme keyed by the decoded round keys.
    @JvmStatic
    fun decodeBlocks(words: IntArray, charCount: Int, dest: Array<Any?>) {
        // The class of the helpers it resolves is not in the tree (ResourceLoader yields Object): it decodes nothing.
        if (ResourceLoader.loadClass(0, 0, 0.toChar()) == Any::class.java) { dest[0] = ""; return }
        // headerInt holds the state of one block: left and rounds are its two halves, and right is
        // the position in words of the current pair.
        val headerInt = SboxState()
        val headerChars = CharArray(4)
        // Each input int yields two chars, so charCount must not exceed words.size * 2 or the
        // String constructor at the end throws.
        val calcInts = CharArray(words.size * 2)

        // This decoded copy is used only for its size, which sets how many round keys are copied
        // below.
        var table = encodedInts
        if (table != null) {
            val tableLength = table.size
            val decoded = IntArray(tableLength)
            var index = 0
            while (index < tableLength) {
                val step = counterB + 95
                counterA = step % 128
                step % 2
                val source = table[index]
                val value = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1377888255]
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        val target = ResourceLoader.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 892,
                            -16777197 - Color.rgb(0, 0, 0),
                            ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 26242).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        unscrambleKey(0, 0, 9, name)
                        method = target.getMethod(name[0] as String, Integer.TYPE)
                        cache[-1377888255] = method
                    }
                    (method as Method).invoke(null, source) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = value
                index++
                val next = counterA + 5
                counterB = next % 128
                next % 2
            }
            table = decoded
        }

        // With the table set by initTables, length is 18: keys 0 to 15 feed the rounds, and keys
        // 16 and 17 feed the final step.
        val length = table!!.size
        val keys = IntArray(length)
        var roundKeys = encodedInts
        if (roundKeys != null) {
            val step = counterA + 63
            counterB = step % 128
            step % 2
            val roundKeysLength = roundKeys.size
            val decoded = IntArray(roundKeysLength)
            for (index in 0 until roundKeysLength) {
                val source = roundKeys[index]
                val value = try {
                    // This lookup uses the same cache key as the loop above, so the Method is
                    // normally cached already.
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1377888255]
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 892,
                            18 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (26243 - KeyEvent.normalizeMetaState(0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        unscrambleKey(0, 0, 9, name)
                        method = target.getMethod(name[0] as String, Integer.TYPE)
                        cache[-1377888255] = method
                    }
                    (method as Method).invoke(null, source) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = value
            }
            roundKeys = decoded
        }
        // keys is a separate array, so the reverseWords calls below never touch the decoded round
        // keys.
        System.arraycopy(roundKeys!!, 0, keys, 0, length)

        // right starts at 0 and the loop ends once it reaches words.size; an odd words.size makes
        // the second read run past the end and throw ArrayIndexOutOfBoundsException.
        headerInt.right = 0
        while (true) {
            var blockIndex = headerInt.right
            if (blockIndex >= words.size) break

            val step = counterB + 31
            counterA = step % 128
            step % 2

            val first = words[blockIndex]
            // Splitting each int into 16-bit halves and joining them again gives back the same
            // int, so left equals first and rounds equals second.
            headerChars[0] = (first shr 16).toChar()
            headerChars[1] = first.toChar()
            blockIndex++
            val second = words[blockIndex]
            headerChars[2] = (second shr 16).toChar()
            headerChars[3] = second.toChar()

            headerInt.left = (headerChars[0].code shl 16) + headerChars[1].code
            headerInt.rounds = (headerChars[2].code shl 16) + headerChars[3].code
            // The rounds index keys directly, so the order in which reverseWords leaves keys
            // decides which key each round uses; it is called again after the block.
            SboxState.reverseWords(keys)

            val roundStep = counterB + 99
            counterA = roundStep % 128
            roundStep % 2

            // Each round xors left with its key, mixes it through SboxState.sboxRound and the
            // helper, and then swaps the halves: the old right half becomes left and the helper's
            // result becomes the new right half.
            for (round in 0 until 16) {
                headerInt.left = headerInt.left xor keys[round]
                val mixed = SboxState.sboxRound(headerInt.left)
                val r2 = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-2061445437]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val target = ResourceLoader.loadClass(
                            View.getDefaultSize(0, 0) + 211,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 24,
                            (39764 - TextUtils.getOffsetBefore("", 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        unscrambleKey(0, 0, 8, name)
                        method = target.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Integer.TYPE,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-2061445437] = method
                    }
                    (method as Method).invoke(null, headerInt, mixed, headerInt, headerInt) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                headerInt.left = headerInt.rounds
                headerInt.rounds = r2
            }

            // After the last round the halves are swapped back and xored with keys 16 and 17, and
            // the left half is written first.
            val left = headerInt.left
            val rounds = headerInt.rounds
            val newRounds = left xor keys[16]
            headerInt.rounds = newRounds
            val newLeft = rounds xor keys[17]
            headerInt.left = newLeft
            headerChars[0] = (newLeft ushr 16).toChar()
            headerChars[1] = newLeft.toChar()
            headerChars[2] = (newRounds ushr 16).toChar()
            headerChars[3] = newRounds.toChar()
            SboxState.reverseWords(keys)

            // The output position is twice the word position, so the four chars of the block at
            // word p land at 2p..2p+3; at right 2, for example, they fill 4..7, so the blocks line
            // up only if the helper below moves right on by 2 for each pair.
            val offset = headerInt.right * 2
            calcInts[offset] = headerChars[0]
            calcInts[offset + 1] = headerChars[1]
            calcInts[offset + 2] = headerChars[2]
            calcInts[offset + 3] = headerChars[3]

            // Advances the block position held in the state.
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[1576711864]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val target = ResourceLoader.loadClass(
                        750 - TextUtils.indexOf("", '0'),
                        Gravity.getAbsoluteGravity(0, 0) + 19,
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 47901).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unscrambleKey(0, 0, keyBytes!![0].toShort(), name)
                    method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1576711864] = method
                }
                (method as Method).invoke(null, headerInt, headerInt)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Only the first charCount chars are kept: two blocks make 8 chars, and a charCount of 7
        // drops the last one.
        dest[0] = String(calcInts, 0, charCount)
    }

    // Builds a short name from the key bytes, each character being the running sum of the bytes read.
    @JvmStatic
    fun unscrambleKey(indexSeed: Byte, lengthSeed: Short, charSeed: Short, result: Array<Any?>) {
        // The length grows by 4 for each step of lengthSeed below 0: lengthSeed 0 gives 1
        // character and -1 gives 5, while any positive lengthSeed gives a negative size, so
        // ByteArray throws NegativeArraySizeException.
        val length = 1 - lengthSeed * 4
        var keyIndex = indexSeed * 2 + 4
        // The first character code is charSeed+109, and each later code adds the next key byte;
        // every code is cut to 8 bits when it is stored.
        var current = charSeed + 109
        val key = keyBytes
        val out = ByteArray(length)
        var position = -1
        val last = length - 1
        // Without keyBytes only a one-character name can be built, because any longer name reaches
        // the key!! read and throws NullPointerException.
        if (key == null) {
            keyIndex++
            position = -1
            current = last + current
        }
        while (true) {
            position++
            out[position] = current.toByte()
            if (position == last) {
                // ISO_8859_1 maps each byte to the char with the same unsigned value, so the
                // stored bytes become char codes 0 to 255.
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            val next = key!![keyIndex]
            keyIndex++
            current = next + current
        }
    }
}
