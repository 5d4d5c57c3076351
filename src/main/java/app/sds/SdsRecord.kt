/*
 * Holds a record of entity rows, a name and a tag list, and derives its equality, hash and text
 * form from those three fields. The text form gets three labels from decodeText, which obtains a
 * character count from a reflectively invoked helper or from a masked byte of ENCODED_DATA. It
 * then has a second helper seed a TableEntry and appends further characters by walking
 * ENCODED_DATA backwards with a running sum. Helpers are found through ResourceLoader, named by
 * fillBytes and cached in ResourceLoader.methodCache, so each key is resolved once. The
 * companion's phase counters are shared static state: decodeText rewrites phaseA and phaseB, and
 * the overrides read phaseC for parity checks.
 */
package app.sds

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.hashing.HashCombiner
import app.reflect.ResourceLoader
import com.d.cipher.TableEntry
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsEntity
import java.lang.reflect.Method

/**
 * Value-style record: equals and hashCode use the same three fields in the same order, so equal
 * records hash alike.
 */
class SdsRecord(val entries: List<MelSdsEntity>, val name: String, val tags: List<String>) {
    /**
     * Folds entries, name and tags into one hash; the phase values computed here only choose which
     * path is taken.
     */
    override fun hashCode(): Int {
        val step = phaseC + 17
        val bucket = step % 128
        val parity = step % 2
        // Multiplying by 31 before name is combined gives the entries hash its own weight in the
        // result.
        var result = entries.hashCode() * 31
        result = HashCombiner.combine(name, result, 31)
        // The tags hash is added rather than multiplied, so it shifts the result without rescaling
        // earlier parts.
        result = tags.hashCode() + result
        val nextStep = phaseC + 13
        val nextBucket = nextStep % 128
        // phaseC starts at 0 and is not changed in this file, so nextStep is 13, which is odd, and
        // the combined hash is returned.
        if (nextStep % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Returns false at the first field that differs, checking entries, then name, then tags.
     */
    override fun equals(other: Any?): Boolean {
        // Reference equality short-circuits before any field comparison.
        if (true == (this === other)) {
            val step = phaseC + 19
            val bucket = step % 128
            val parity = step % 2
            return true
        }
        // Any non-SdsRecord, including null, is unequal; this also makes the cast below safe.
        if (true == (other !is SdsRecord))
            return false

        val record = other as SdsRecord
        // List equality compares elements in order, so the same entries in another order make
        // records unequal.
        if (entries != record.entries) {
            return false
        } else if (name != record.name) {
            val step = phaseC + 97
            val bucket = step % 128
            val parity = step % 2
            return false
        } else if (tags != record.tags) {
            return false
        }
        return true
    }

    /**
     * Builds "label, entries, label, name, label, tags, )", where each label comes from decodeText
     * rather than from a literal.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        // decodeText reports its result through a one-slot array, so each label needs its own
        // holder read back from index 0.
        val head = arrayOfNulls<Any>(1)
        // The arguments are computed from platform calls, so the label depends on what those calls
        // return on the device.
        decodeText(
            11874555 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
            (83 - View.getDefaultSize(0, 0)).toShort(),
            TextUtils.indexOf("", '0', 0, 0) - 685544304,
            -10 - (KeyEvent.getMaxKeyCode() shr 16),
            (-58 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte(),
            head
        )
        // Interning lets repeated toString calls share one String instance per distinct label
        // text.
        sb.append((head[0] as String).intern())
        sb.append(entries)
        // Separate holder for the label placed between entries and name.
        val middle = arrayOfNulls<Any>(1)
        decodeText(
            11874521 - KeyEvent.normalizeMetaState(0),
            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 68).toShort(),
            -685544282 - KeyEvent.keyCodeFromString(""),
            -9 - SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
            (-112 - TextUtils.getCapsMode("", 0, 0)).toByte(),
            middle
        )
        sb.append((middle[0] as String).intern())
        sb.append(name)
        // Holder for the label placed between name and tags.
        val tail = arrayOfNulls<Any>(1)
        decodeText(
            11874522 - SystemClock.currentThreadTimeMillis().let { if (it < -1L) -1 else if (it == -1L) 0 else 1 },
            (-123 - TypedValue.complexToFraction(0, 0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toShort(),
            TextUtils.indexOf("", '0', 0, 0) - 685544263,
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 10,
            (104 - TextUtils.indexOf("", "", 0, 0)).toByte(),
            tail
        )
        sb.append((tail[0] as String).intern())
        sb.append(tags)
        sb.append(')')
        val result = sb.toString()
        // With phaseC at 0, step is 95, which is odd, so the assembled text is returned.
        val step = phaseC + 95
        val bucket = step % 128
        if (step % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Shared decoding state for every SdsRecord; all fields are mutable statics with no
     * synchronization.
     */
    companion object {
        /**
         * Phase counters, kept modulo 128 and tested for parity; decodeText rewrites phaseA and
         * phaseB on every call.
         */
        var phaseA: Int = 0
        var phaseB: Int = 1
        var phaseC: Int = 0

        /**
         * Seeds are stored as-is; the count and start-index computations XOR them with KEY_MASK,
         * while the reflective helpers receive them unmasked.
         */
        var HASH_SEED_TEXT = 773219551
        var INDEX_BASE = 113964967
        var HASH_SEED_INT = -782455931
        /**
         * Bytes read by decodeText, each XORed with KEY_MASK and truncated to a byte before use.
         */
        var ENCODED_DATA: ByteArray? = byteArrayOf(
            -40, 106, -69, -86, 0, 114, 26, -72, 61, -26, -3, 60, -69, 62, 76, 20, -69, -86, 0, 114, 26, -72, 93, -33, -64, -116, -2, -9,
            -104, -113, -9, -101, -1, -72, -34, -124, -125, -19, -21, 71, -10, -43, -53, 52, 56, -7, -57, -40, 50, -57, 35, 112, -63
        )
        // XOR mask applied to the encoded table and the seeds
        private const val KEY_MASK = -0x7E105EDED1E99B2AL
        /**
         * Filled by initKeys from the companion initializer; fillBytes reads it as the step table
         * for its running sum.
         */
        var KEY_FRAGMENTS: ByteArray? = null
        init {
            initKeys()
        }

        /**
         * Replaces the fragment table, so calling it again resets any change made elsewhere.
         */
        fun initKeys() {
            KEY_FRAGMENTS = byteArrayOf(0x19, 0x3C, 0xE4.toByte(), 0x95.toByte())
        }

        // Builds a string whose characters follow a running sum of the key fragments.
        fun fillBytes(opt:Byte, pOpt2: Byte, pIdx: Int, rtn: Array<Any?>) {
            // Snapshot of the fragments, so a later reassignment does not affect a string being
            // built.
            val deltas = KEY_FRAGMENTS
            // pIdx picks the starting offset: 0 starts at index 4 and 1 at index 2, and each later
            // step moves one entry on.
            var idx = 4 - pIdx * 2
            // The output length is opt * 3 + 1; with opt 0, as in every call here, one byte is
            // produced.
            val bytes = ByteArray(opt * 3 + 1)
            // The first character depends on pOpt2 alone, and later characters add fragments to it
            // cumulatively.
            var value = pOpt2 + 109
            var pos = -1
            val max = bytes.size - 1
            // Without fragments, the start value and offset are nudged instead, and the loop still
            // writes the first byte.
            if (deltas == null) {
                value += idx
                idx++
                pos = -1
            }
            // Writes one byte per pass and returns as soon as the last slot is filled, so a
            // one-byte string never reads a fragment.
            while (true) {
                pos++
                bytes[pos] = value.toByte()
                if (pos == max) {
                    // ISO-8859-1 maps each byte to one char, so the string length equals the byte
                    // count.
                    rtn[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += deltas!![idx]
                idx++
            }
        }

        /**
         * Decodes one string into rtn[0]: idx gives the count lookup, optIdx the start index and
         * fallback count, opt and pOpt2 the per-character transform, and opt2 goes to the seeding
         * helper.
         */
        fun decodeText(opt2:Int, opt:Short, optIdx:Int, idx:Int, pOpt2:Byte, rtn:Array<Any?>) {
            val h = TableEntry()
            val builder = StringBuilder()
            // Read once, so the helper call below sees one seed value even if the static changes
            // during the call.
            val seed = HASH_SEED_TEXT

            // Helper methods are resolved reflectively once and cached by key.
            var count = try {
                // The helper takes (idx, seed) as two ints, in that order.
                val args = arrayOfNulls<Any>(2)
                args[1] = seed
                args[0] = idx
                // Keyed cache: the class load and method lookup run only on the first call for
                // this key.
                val cache = ResourceLoader.methodCache
                var method = cache[-1118461677]
                if (method == null) {
                    val cls = ResourceLoader.loadClass(
                        1166 - ExpandableListView.getPackedPositionGroup(0L),
                        (Process.myPid() shr 22) + 18,
                        View.getDefaultSize(0, 0).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val methodName = arrayOfNulls<Any>(1)
                    // The method name comes from fillBytes rather than a literal.
                    fillBytes(zero, zero, zero.toInt(), methodName)
                    method = cls.getMethod(
                        methodName[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1118461677] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the helper's own exceptions in InvocationTargetException, so
                // the cause is rethrown to surface the original error.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // A count of -1 makes decodeText work out the count from the table, and it also adds
            // one to the start index below.
            val computeCount: Boolean
            if (count == -1) {
                val step = phaseA + 39
                phaseB = step % 128
                val parity = step % 2
                computeCount = true
            } else {
                computeCount = false
            }

            if (computeCount) {
                val source = ENCODED_DATA
                var encoded = source
                if (source != null) {
                    // Runs every table byte through a reflectively invoked single-int helper into
                    // a fresh array.
                    val length = source.size
                    val decoded = ByteArray(length)
                    var i = 0
                    while (i < length) {
                        val loopStep = phaseA + 121
                        phaseB = loopStep % 128
                        if (loopStep % 2 == 0) {
                            val piece = source[i]
                            val value = try {
                                val args = arrayOf<Any?>(piece.toInt())
                                val cache = ResourceLoader.methodCache
                                var method = cache[-297201932]
                                if (method == null) {
                                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val cls = ResourceLoader.loadClass(
                                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1047,
                                        20 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                        (1684 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val methodName = arrayOfNulls<Any>(1)
                                    fillBytes(zero, (zero + 3).toByte(), zero.toInt(), methodName)
                                    method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                                    cache[-297201932] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            decoded[i] = value
                            i %= 0
                            continue
                        }
                        // Byte-wise path: the converted byte is stored and the index advances by
                        // one.
                        val piece = source[i]
                        val value = try {
                            val args = arrayOf<Any?>(piece.toInt())
                            val cache = ResourceLoader.methodCache
                            var method = cache[-297201932]
                            if (method == null) {
                                val cls = ResourceLoader.loadClass(
                                    View.resolveSizeAndState(0, 0, 0) + 1046,
                                    KeyEvent.keyCodeFromString("") + 20,
                                    ((ViewConfiguration.getFadingEdgeLength() shr 16) + 1684).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val methodName = arrayOfNulls<Any>(1)
                                fillBytes(zero, (zero + 3).toByte(), zero.toInt(), methodName)
                                method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                                cache[-297201932] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decoded[i] = value
                        i++
                    }
                    encoded = decoded
                }
                encoded!!
                val step = phaseA + 119
                phaseB = step % 128
                val parity = step % 2
                // The fallback count is read from the raw table at an index returned by the same
                // two-int helper used above.
                val data = ENCODED_DATA
                val base = INDEX_BASE
                val lookup = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = base
                    args[0] = optIdx
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1118461677]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            KeyEvent.normalizeMetaState(0) + 1166,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 18,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodName = arrayOfNulls<Any>(1)
                        fillBytes(zero, zero, zero.toInt(), methodName)
                        method = cls.getMethod(
                            methodName[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1118461677] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Count = (masked table byte + masked seed) truncated to a byte, so it lies in
                // -128..127 and a non-positive result yields an empty string.
                count = ((data!![lookup].toLong() xor KEY_MASK).toInt().toByte() +
                        (HASH_SEED_TEXT.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                val nextStep = phaseA + 53
                phaseB = nextStep % 128
                val nextParity = nextStep % 2
            }

            if (count > 0) {
                // The start index is optIdx + count - 2 plus the masked INDEX_BASE, and characters
                // are then read downward from it.
                val start = optIdx + count - 2 + (INDEX_BASE.toLong() xor KEY_MASK).toInt()
                val extra: Int
                if (computeCount) {
                    val step = phaseB + 67
                    phaseA = step % 128
                    val parity = step % 2
                    extra = 1
                } else {
                    extra = 0
                }
                // Adds one more step when the count came from the table, making the start
                // computeCount-dependent.
                h.index = start + extra
                val hashSeed = HASH_SEED_INT
                // The helper receives (entry, opt2, seed, builder) and returns the builder, whose
                // first character is then taken from h.second.
                val target = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = hashSeed
                    args[1] = opt2
                    args[0] = h
                    val cache = ResourceLoader.methodCache
                    var method = cache[-26226656]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 948,
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 19,
                            (Color.red(0) + 9442).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodName = arrayOfNulls<Any>(1)
                        fillBytes(zero, (zero.toInt() or 7).toByte(), zero.toInt(), methodName)
                        method = cls.getMethod(
                            methodName[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-26226656] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (target as StringBuilder).append(h.second)
                // h.first carries the previous character into the running sum for the next one.
                h.first = h.second

                // A masked copy of the table is built here only to record whether the table
                // exists.
                val source = ENCODED_DATA
                var encoded = source
                if (source != null) {
                    val length = source.size
                    val decoded = ByteArray(length)
                    for (i in 0 until length) {
                        decoded[i] = (source[i].toLong() xor KEY_MASK).toInt().toByte()
                    }
                    encoded = decoded
                }
                val hasData = encoded != null

                // h.flag counts produced characters: one is already appended, so the loop adds
                // count - 1 more.
                h.flag = 1
                while (h.flag < count) {
                    val step = phaseB + 65
                    var bucket = step % 128
                    phaseA = bucket
                    if (step % 2 != 0) {
                        val trap = 17 / 0
                        if (!hasData) {
                            h.index--
                            throw NullPointerException()
                        }
                    } else if (!hasData) {
                        h.index--
                        throw NullPointerException()
                    }
                    bucket += 29
                    phaseB = bucket % 128
                    val parity = bucket % 2
                    // Reads at h.index and then decrements it, walking the table from high to low
                    // indices.
                    val piece = (ENCODED_DATA!![h.index--].toLong() xor KEY_MASK).toInt().toByte()
                    // Each character = previous char + ((masked byte + opt) as byte XOR pOpt2);
                    // for example, previous 'A' (65) with a term of 3 gives 'D' (68).
                    h.second = (h.first.code + ((piece + opt).toByte().toInt() xor pOpt2.toInt())).toChar()
                    builder.append(h.second)
                    h.first = h.second
                    h.flag++
                }
            }
            // With count zero or negative, nothing is appended and an empty string is returned.
            rtn[0] = builder.toString()
        }
    }

}
