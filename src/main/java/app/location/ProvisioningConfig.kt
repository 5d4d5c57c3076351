/*
 * Holds a provisioning identifier and its list of ProvisionToken readers, serialised with Gson
 * under the keys given by the field annotations, and gives them value equality, hashing and a text
 * form. toString builds its fixed text fragments at run time: decrypt turns encoded char pairs
 * into text through sixteen mixing rounds, and the round helpers are looked up by reflection
 * through ResourceLoader and cached in its methodCache. decodeName produces the helper method
 * names from small seeds and the keyBytes table that initKeys fills when the companion object
 * loads. Most members also step the shared counters toggleState, flipState, offsetState and
 * indexState, and the parity of those counters picks which branch runs.
 */
package app.location

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.d.cipher.RoundState
import com.google.gson.annotations.SerializedName
import text.MessageBuilder
import app.reflect.ResourceLoader
import java.lang.reflect.Method

/**
 * Instances are set only through the constructor and have no setters, so both fields keep their
 * constructor values unless Gson writes them directly during deserialisation.
 */
class ProvisioningConfig {
    constructor(provisioningId: String, readers: List<ProvisionToken>) {
        this.provisioningId = provisioningId
        this.readers = readers
    }

    @SerializedName("provisioningId")
    private var provisioningId: String
    @SerializedName("readers")
    private var readers: List<ProvisionToken>

    override fun toString(): String {
        val provisioningId = this.provisioningId
        val readers = this.readers
        // The capacity of 74 only sizes the first buffer; StringBuilder grows past it if the id or
        // reader list is longer.
        val builder = StringBuilder(74)
        val out = arrayOfNulls<Any>(1)
        // Each decoded fragment comes back through a one-element out array, and the second
        // argument is how many decoded chars to keep.
        decrypt("", (ViewConfiguration.getScrollBarSize() shr 8) + 31, out)
        val withId = builder.append((out[0] as String).intern()).append(provisioningId)
        val out1 = arrayOfNulls<Any>(1)
        decrypt("", KeyEvent.getDeadChar(0, 0) + 10, out1)
        val withReaders = withId.append((out1[0] as String).intern()).append(readers)
        val out2 = arrayOfNulls<Any>(1)
        decrypt("", 1 - TextUtils.getOffsetAfter("", 0), out2)
        // The prefix, id, separator and readers are concatenated first, and MessageBuilder.build
        // then combines that builder with a third decoded string to give the returned text.
        val result = MessageBuilder.build(out2[0] as String, withReaders)
        toggleState = (flipState + 31) % 128
        return result
    }

    fun getReaders(): List<ProvisionToken> {
        // The counter is recomputed from the other shared counter before every read, so the branch
        // taken depends on earlier calls on any instance, not on this one alone.
        flipState = (toggleState + 57) % 128
        return if (flipState % 2 != 0) {
            readers
        } else {
            18 / 0
            readers
        }
    }

    override fun equals(other: Any?): Boolean {
        // Identity is checked first so that comparing an object with itself returns true without
        // looking at either field.
        if (this !== other) {
            if (other is ProvisioningConfig) {
                val o: ProvisioningConfig = other
                // The id is compared before the readers, so configs with different ids return
                // false without the reader lists ever being compared.
                if (provisioningId != o.provisioningId) {
                    flipState = (toggleState + 13) % 128
                    return false
                }
                // List equality here compares the readers element by element and in order, so the
                // same tokens in a different order count as unequal.
                if (readers != o.readers) {
                    toggleState = (flipState + 21) % 128
                    if (toggleState % 2 == 0) {
                        return false
                    }
                    throw NullPointerException()
                }
                return true
            }
            return false
        }
        flipState = (toggleState + 67) % 128
        return true
    }

    override fun hashCode(): Int {
        toggleState = (flipState + 87) % 128
        val result: Int
        if (toggleState % 2 == 0) {
            // On even counter values this is the usual 31 * idHash + readersHash combination of
            // the two fields.
            result = (provisioningId.hashCode() * 31 + readers.hashCode())
        } else {
            // Kotlin uses only the low five bits of an Int shift count, so shr 109 shifts by 13;
            // for example an id hash of 8192 becomes 1 before it is multiplied by the readers
            // hash.
            result = ((provisioningId.hashCode() shr 109) * readers.hashCode())
        }
        toggleState = (flipState + 123) % 128
        return result
    }

    companion object {
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * The init block runs in declaration order, after keyBytes is set to null and before the
         * counter and char key fields get their initial values.
         */
        init {
            initKeys()
        }

        @JvmField
        var offsetState: Int = 0
        @JvmField
        var indexState: Int = 1
        @JvmField
        var toggleState: Int = 0
        @JvmField
        var flipState: Int = 1
        /**
         * The four char keys are inputs to the mixing rounds; C and B each go through a xor with a
         * 64-bit constant and are cut to 16 bits, while D and A are passed straight to the
         * reflected helper.
         */
        @JvmField
        var charKeyC: Char = '\u0216'
        @JvmField
        var charKeyA: Char = '\u31f1'
        @JvmField
        var charKeyB: Char = '\ud3c1'
        @JvmField
        var charKeyD: Char = '\u2503'

        // Decodes pairs of chars through 16 rounds whose mixing step is resolved by reflection
        @JvmStatic
        fun decrypt(s: String, length: Int, out: Array<Any?>) {
            // Only an odd start value goes on to decode; with offsetState starting at 0 the first
            // call gives 41, which is odd.
            val start = offsetState + 41
            indexState = start % 128
            if (start % 2 != 0) {
                val chars = s.toCharArray()
                val state = RoundState()
                val result = CharArray(chars.size)
                state.position = 0
                val buffer = CharArray(2)
                while (true) {
                    // RoundState.position marks the start of the current char pair in both the
                    // input and the result, and the reflected advance call below is what moves it
                    // on.
                    var pos = state.position
                    if (pos < chars.size) {
                        val offset = offsetState
                        val step = offset + 101
                        indexState = step % 128
                        var round: Int
                        // An odd step reads two input chars into the pair, while an even step
                        // fills only the right half and starts at round 1, so that pair gets
                        // fifteen rounds instead of sixteen.
                        if (step % 2 == 0) {
                            buffer[1] = chars[pos]
                            pos += 0
                            buffer[1] = chars[pos]
                            round = 1
                        } else {
                            buffer[0] = chars[pos]
                            pos++
                            buffer[1] = chars[pos]
                            round = 0
                        }
                        // The round delta begins at 58224 and drops by 40503 after each round, so
                        // every round mixes with a different constant.
                        var delta = 58224
                        indexState = (offset + 35) % 128
                        while (round < 16) {
                            offsetState = (indexState + 111) % 128
                            val right = buffer[1]
                            val left = buffer[0]
                            // The left half is mixed with the delta and a key-derived char, and
                            // the reflected helper merges this value, the left half shifted right
                            // by 5 and charKeyD into a new right half.
                            val mixed = (left.code + delta) xor
                                    ((left.code shl 4) + (charKeyC.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                            val shifted = left.code ushr 5
                            val keyD = charKeyD
                            val cache = ResourceLoader.methodCache
                            val mixedRight = try {
                                val args = arrayOf<Any?>(right.code, mixed, shifted, keyD.code)
                                // The helper is loaded once and stored under a fixed cache key,
                                // and both half-rounds use that same key, so after the first
                                // lookup neither class-loading branch runs again.
                                var method = cache.get(759755869)
                                if (method == null) {
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    val owner = ResourceLoader.loadClass(
                                        (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 872,
                                        19 - View.combineMeasuredStates(0, 0),
                                        Color.green(0).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero, zero, zero.toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    val intType = Int::class.java
                                    method = owner.getMethod(name, intType, intType, intType, intType)
                                    cache.put(759755869, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (t: Throwable) {
                                // Reflection wraps exceptions thrown by the invoked method, so the
                                // cause is rethrown to surface the helper's own exception rather
                                // than the wrapper.
                                val cause = t.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw t
                            }
                            buffer[1] = mixedRight
                            val leftAgain = buffer[0]
                            // The second half-round mirrors the first, using the new right half,
                            // charKeyB for mixing and charKeyA for the helper, and its result
                            // becomes the new left half.
                            val mixed2 = (mixedRight.code + delta) xor
                                    ((mixedRight.code shl 4) + (charKeyB.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                            val shifted2 = mixedRight.code ushr 5
                            val keyA = charKeyA
                            val mixedLeft = try {
                                val args = arrayOf<Any?>(leftAgain.code, mixed2, shifted2, keyA.code)
                                var method = cache.get(759755869)
                                if (method == null) {
                                    val classIndex = (android.os.Process.myTid() shr 22) + 873
                                    val classLength = 18 - TextUtils.lastIndexOf("", '0', 0, 0)
                                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                    val owner = ResourceLoader.loadClass(
                                        classIndex,
                                        classLength,
                                        ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero, zero, zero.toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    val intType = Int::class.java
                                    method = owner.getMethod(name, intType, intType, intType, intType)
                                    cache.put(759755869, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (t: Throwable) {
                                val cause = t.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw t
                            }
                            buffer[0] = mixedLeft
                            delta -= 40503
                            round++
                        }
                        val written = state.position
                        // The two round-processed halves are written back at the pair's own
                        // position, so the result keeps the same layout as the input.
                        result[written] = buffer[0]
                        result[written + 1] = buffer[1]
                        // Advances the round state to the next pair
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ResourceLoader.methodCache
                            var method = cache.get(-470179232)
                            if (method == null) {
                                val owner = ResourceLoader.loadClass(
                                    TextUtils.indexOf("", "", 0) + 1166,
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 18,
                                    TextUtils.indexOf("", "", 0).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero, zero, (zero + 1).toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache.put(-470179232, method)
                            }
                            (method as Method).invoke(null, *args)
                            // After the state has advanced, the loop goes back to test the new
                            // position against the input length.
                            continue
                        } catch (t: Throwable) {
                            val cause = t.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw t
                        }
                    }
                    // Only the first length chars of the decoded buffer are kept, which drops any
                    // padding char that filled out the last pair.
                    out[0] = String(result, 0, length)
                    return
                }
            }
            s.toCharArray()
            throw NullPointerException()
        }

        @JvmStatic
        fun decodeName(indexSeed: Byte, lengthSeed: Byte, valueSeed: Short, out: Array<Any?>) {
            val table = keyBytes
            // With all-zero seeds the length is 1, so the loop stores a single byte and returns
            // before any entry of the table is read; longer names step through keyBytes starting
            // at index 4.
            val length = 1 - lengthSeed * 2
            var index = indexSeed * 4 + 4
            var value = valueSeed * 55 + 67
            val data = ByteArray(length)
            val last = length - 1
            var pos: Int
            if (table == null) {
                // When no table is loaded, the start index moves up by one and the first value is
                // lowered by last, which is 0 for a one-byte name.
                index++
                pos = 0
                value = -last + value
            } else {
                pos = 0
            }
            while (true) {
                data[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(data.size) { (data[it].toInt() and 0xff).toChar() })
                    return
                }
                pos++
                val delta = table!![index]
                index++
                value = -delta + value
            }
        }

        @JvmStatic
        fun initKeys() {
            // The table is replaced with an empty array, so decodeName never sees a null table
            // once the companion object has loaded.
            keyBytes = ByteArray(0)
        }
    }
}
