/*
 * Holds one provisioning synchronization record: a sync id, a set of site ids and a
 * synchronization object, which Gson fills from the JSON keys given in the SerializedName
 * annotations. equals and hashCode both use exactly those three fields, so two records with equal
 * fields compare equal and hash alike. toString builds its text from four fragments, each produced
 * by the companion's decode, which calls static helper methods found by reflection through
 * ResourceLoader and caches them in ResourceLoader.methodCache. The companion also holds counters
 * shared by every instance, which the instance methods and decode advance modulo 128. The
 * companion's init fills offsetTable, which decodeName reads, before any instance can exist.
 */
package app.location

import app.reflect.ResourceLoader

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import text.MessageBuilder
import com.d.cipher.Token
import com.google.gson.annotations.SerializedName
import com.selbevia.origo.provisioning.data.response.OrigoProvisioningSynchronization
import java.lang.reflect.Method

/**
 * Only synchronization and siteIds have getters, so syncId is read only by toString, equals and
 * hashCode.
 */
class ProvisioningSyncInfo(
    @SerializedName("id") private val syncId: String,
    @SerializedName("siteIds") private val siteIds: Set<String>,
    @SerializedName("synchronization") private val synchronization: OrigoProvisioningSynchronization
) {
    /**
     * Before returning the stored object, each call moves the shared accessStep counter to
     * (accessCount + 79) % 128.
     */
    fun getSynchronization(): OrigoProvisioningSynchronization {
        val count = accessCount
        val step = count + 79
        accessStep = step % 128
        if (step % 2 != 0) {
            val synchronization = this.synchronization
            accessStep = (count + 1) % 128
            return synchronization
        }
        throw NullPointerException()
    }

    /**
     * The counter update here uses an offset of 37, and a second update uses accessCount + 87.
     */
    fun getSiteIds(): Set<String> {
        var count = accessCount
        val step = count + 37
        accessStep = step % 128
        val siteIds: Set<String>
        if (step % 2 != 0) {
            siteIds = this.siteIds
        } else {
            siteIds = this.siteIds
            throw ArithmeticException("/ by zero")
        }
        count += 87
        accessStep = count % 128
        return siteIds
    }

    /**
     * Four decode calls each fill a one-element array. The first three fragments are appended in
     * turn before syncId, siteIds and synchronization, and the fourth is passed with the built
     * text to MessageBuilder.build, whose result is returned.
     */
    override fun toString(): String {
        val syncId = this.syncId
        val siteIds = this.siteIds
        val synchronization = this.synchronization
        // 103 is only the starting capacity, and the builder grows if the text is longer.
        val builder = StringBuilder(103)

        // Each decode argument adds a fixed constant to a platform call made on fixed inputs, so
        // the value passed depends on what that call returns.
        val seed1 = Gravity.getAbsoluteGravity(0, 0) + 519216529
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val length = PointF.length(0.0f, 0.0f)
        // The if-chain acts as a signum and maps any value to -1, 0 or 1.
        val shift1 = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toShort()
        // PointF.length(0, 0) is the hypotenuse of a zero vector, which is 0.0f, so the sign term
        // is 0 and offset1 equals -2133981706.
        val offset1 = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) - 2133981706
        // Shifting right by 16 gives 0 for any velocity below 65536, which would make lengthSeed1
        // exactly -18.
        val lengthSeed1 = -18 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val part1 = arrayOfNulls<Any>(1)
        decode(
            seed1, shift1, offset1, lengthSeed1,
            (26 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toByte(),
            part1
        )
        // decode always ends by storing builder.toString() in out[0], so the cast to String holds.
        // intern then returns the pooled instance of that text.
        val builder1 = builder.append((part1[0] as String).intern()).append(syncId)

        val seed2 = 519216494 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val shift2 = TextUtils.getOffsetBefore("", 0).toShort()
        val offset2 = AndroidCharacter.getMirror('0').code - 2133981728
        val lengthSeed2 = (android.os.Process.myTid() shr 22) - 18
        val mask2 = (-89 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte()
        val part2 = arrayOfNulls<Any>(1)
        decode(seed2, shift2, offset2, lengthSeed2, mask2, part2)
        val builder2 = builder1.append((part2[0] as String).intern()).append(siteIds)

        val seed3 = 519216493 - ExpandableListView.getPackedPositionChild(0L)
        val shift3 = Color.alpha(0).toShort()
        val offset3 = -2133981671 - MotionEvent.axisFromString("")
        val lengthSeed3 = ExpandableListView.getPackedPositionGroup(0L) - 18
        val mask3 = (MotionEvent.axisFromString("") - 64).toByte()
        val part3 = arrayOfNulls<Any>(1)
        decode(seed3, shift3, offset3, lengthSeed3, mask3, part3)
        val builder3 = builder2.append((part3[0] as String).intern()).append(synchronization)

        val seed4 = 519216491 - View.resolveSize(0, 0)
        val friction = ViewConfiguration.getScrollFriction()
        val shift4 = (1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toShort()
        val offset4 = -2133981652 - (KeyEvent.getMaxKeyCode() shr 16)
        val lengthSeed4 = TextUtils.indexOf("", '0', 0, 0) - 17
        val mask4 = (MotionEvent.axisFromString("") - 63).toByte()
        val part4 = arrayOfNulls<Any>(1)
        decode(seed4, shift4, offset4, lengthSeed4, mask4, part4)
        // The fourth fragment is not appended. It goes to MessageBuilder.build together with the
        // builder that already holds the other fragments and all three fields.
        val s = MessageBuilder.build(part4[0] as String, builder3)
        accessCount = (accessStep + 111) % 128
        return s
    }

    /**
     * The checks run in order: identity first, then type, then syncId, siteIds and
     * synchronization, and the first mismatch returns false. siteIds is a Set, so its equality
     * ignores element order.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is ProvisioningSyncInfo) {
                if (syncId != other.syncId) {
                    return false
                }
                if (siteIds != other.siteIds) {
                    val count = accessCount
                    accessStep = (count + 39) % 128
                    val step = count + 3
                    accessStep = step % 128
                    if (step % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    return false
                }
                return synchronization == other.synchronization
            }
            accessStep = (accessCount + 23) % 128
            return false
        }
        accessCount = (accessStep + 9) % 128
        return true
    }

    /**
     * The hash uses the usual multiply-by-31 combination over the same fields that equals
     * compares. For example, field hashes of 1, 2 and 3 give (1*31 + 2)*31 + 3 = 1026.
     */
    override fun hashCode(): Int {
        accessCount = (accessStep + 57) % 128
        val idHash = syncId.hashCode() * 31
        val siteIdsHash = (siteIds.hashCode() + idHash) * 31
        val result = synchronization.hashCode() + siteIdsHash
        val step = accessCount + 67
        accessStep = step % 128
        if (step % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * It is XORed with byte or int values widened to Long, then truncated. Truncating to Byte
         * keeps only the low 8 bits of the result, and truncating to Int keeps only the low 32.
         */
        private const val MASK = -0x7e105eded1e99b2aL

        @JvmField
        var offsetTable: ByteArray? = null

        /**
         * Companion initializers run in textual order. The null assignment above therefore happens
         * first and is then replaced by the init block, so the table is set by the time any
         * instance exists.
         */
        init {
            initOffsetTable()
        }

        /**
         * decodeCount and decodeStep are advanced by decode, always modulo 128.
         */
        @JvmField
        var decodeCount = 0

        @JvmField
        var decodeStep = 1

        /**
         * accessCount and accessStep live in the companion, so every instance reads and advances
         * the same two values.
         */
        @JvmField
        var accessCount = 0

        @JvmField
        var accessStep = 1

        /**
         * lengthKey is passed to the two-int helper and also enters the fallback length formula
         * after being XORed with MASK.
         */
        @JvmField
        var lengthKey = 773219527

        /**
         * offsetKey is passed to the two-int helper when computing an index, and after XOR with
         * MASK it shifts the starting read position.
         */
        @JvmField
        var offsetKey = 1361551068

        /**
         * decode reads this array from a computed start position toward lower indices.
         */
        @JvmField
        var encryptedData: ByteArray? = byteArrayOf(
            -33, 21, 55, -115, 121, -53, -57, 52, 57, -54, -59, -51, 51, 63, -29, 18, 61, -33, 49, 56, -41,
            42, -60, 50, 59, -17, 47, -69, 126, 106, -107, -128, 122, -121, 34, -123, -41, -90, -106, 111, -100,
            122, -114, 120, -110, -106, -108, 99, 108, -100, -100, 111, 58, -99, 38
        )

        /**
         * Passed as the third argument of the four-argument helper that produces the first
         * character.
         */
        @JvmField
        var charKey = -820312472

        /**
         * Each call installs a new four-byte array, replacing any earlier one.
         */
        @JvmStatic
        fun initOffsetTable() {
            offsetTable = byteArrayOf(121, -61, 36, 65)
        }

        /**
         * Decodes one obfuscated string into out[0], using helper methods looked up by reflection.
         */
        @JvmStatic
        fun decode(seed: Int, shift: Short, offset: Int, lengthSeed: Int, mask: Byte, out: Array<Any?>) {
            // The Token carries position, index, value and marker between the reflected helper and
            // the character loop below.
            val state = Token()
            val builder = StringBuilder()
            val key = lengthKey
            // The length comes from a static two-int method called with (lengthSeed, lengthKey).
            // Its Method is cached under a fixed key, so loading the class and decoding the name
            // happen only on the first call.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = key
                args[0] = lengthSeed
                val cache = ResourceLoader.methodCache
                var method = cache[-1118461677]
                if (method == null) {
                    val clazz = ResourceLoader.loadClass(
                        KeyEvent.getDeadChar(0, 0) + 1166, View.MeasureSpec.getMode(0) + 18,
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toShort(), zero.toShort(), name)
                    val types = arrayOfNulls<Class<*>>(2)
                    types[0] = Int::class.javaPrimitiveType
                    types[1] = types[0]
                    method = clazz.getMethod(name[0] as String, *types)
                    cache[-1118461677] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a failure of the called method in InvocationTargetException.
                // Rethrowing the cause surfaces that method's own exception, and any other failure
                // is rethrown as is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // A length of -1 sets flag to 1, which selects the fallback that recomputes length
            // from a table byte. Any other length leaves flag at 0 and keeps the helper's value.
            val marker = if (length == -1) 61 else 85
            val flag: Int
            if (marker != 61) {
                flag = 0
            } else {
                flag = 1
            }
            if (flag != 0) {
                val step = decodeStep + 113
                decodeCount = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                var data = encryptedData
                if (data != null) {
                    val size = data.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        val b = data[i]
                        val value: Byte = try {
                            val args = arrayOf<Any?>(b.toInt())
                            val cache = ResourceLoader.methodCache
                            var method = cache[-297201932]
                            if (method == null) {
                                val base = 1046 - KeyEvent.getDeadChar(0, 0)
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val millis = SystemClock.elapsedRealtime()
                                val clazz = ResourceLoader.loadClass(
                                    base,
                                    21 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                    (1685 - (if (millis < 0L) -1 else if (millis == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val three = (zero + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, three.toShort(), (three - 3).toShort(), name)
                                method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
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
                    }
                    data = decoded
                }
                val table = encryptedData
                val key2 = offsetKey
                // This uses the same helper and the same cache key as the length lookup, this time
                // with (offset, offsetKey). Whichever lookup runs first fills the cache for both.
                val index: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key2
                    args[0] = offset
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1118461677]
                    if (method == null) {
                        val clazz = ResourceLoader.loadClass(
                            TextUtils.indexOf("", "") + 1166, 17 - TextUtils.indexOf("", '0'),
                            Color.alpha(0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), zero.toShort(), name)
                        val types = arrayOfNulls<Class<*>>(2)
                        types[0] = Int::class.javaPrimitiveType
                        types[1] = types[0]
                        method = clazz.getMethod(name[0] as String, *types)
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
                // Both terms are truncated to a byte and their sum is truncated again, so the
                // fallback length always falls within -128..127.
                length = ((table!![index].toLong() xor MASK).toInt().toByte() +
                        (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
            }
            // A length of zero or less skips all decoding and leaves builder empty, so out[0]
            // becomes the empty string.
            if (length > 0) {
                // On the fallback path, flag adds 1 to the start position. This is the highest
                // index the loop reads, since it moves downward from there.
                state.position = offset + length - 2 + (offsetKey.toLong() xor MASK).toInt() + flag
                val key3 = charKey
                // The four-argument helper receives the token, seed, charKey and the builder. Its
                // return value is cast to StringBuilder and state.value is appended to it. That
                // value then becomes marker, which the first pass of the loop builds on.
                val result: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = key3
                    args[1] = seed
                    args[0] = state
                    val cache = ResourceLoader.methodCache
                    var method = cache[-26226656]
                    if (method == null) {
                        val clazz = ResourceLoader.loadClass(
                            AndroidCharacter.getMirror('0').code + 900,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 19,
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 9442).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, (zero.toInt() or 7).toShort(), zero.toShort(), name)
                        val types = arrayOfNulls<Class<*>>(4)
                        types[0] = Any::class.java
                        types[1] = Int::class.javaPrimitiveType
                        types[2] = types[1]
                        types[3] = Any::class.java
                        method = clazz.getMethod(name[0] as String, *types)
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
                (result as StringBuilder).append(state.value)
                state.marker = state.value
                var data = encryptedData
                if (data != null) {
                    val step = decodeCount + 9
                    decodeStep = step % 128
                    val parity = if (step % 2 == 0) 0 else 1
                    val size = data.size
                    val decoded: ByteArray
                    var i: Int
                    if (parity != 1) {
                        decoded = ByteArray(size)
                        i = 1
                    } else {
                        decoded = ByteArray(size)
                        i = 0
                    }
                    while (i < size) {
                        decoded[i] = (data[i].toLong() xor MASK).toInt().toByte()
                        i++
                    }
                    data = decoded
                }
                val ready: Int
                // ready is 1 exactly when encryptedData is non-null, and the loop requires it.
                if (data != null) {
                    decodeStep = (decodeCount + 9) % 128
                    ready = 1
                } else {
                    ready = 0
                }
                state.index = 1
                // Each pass adds one character, so counting the one appended before the loop, the
                // builder ends with length characters.
                while (state.index < length) {
                    decodeStep = (decodeCount + 11) % 128
                    if (ready == 0) {
                        state.position--
                        throw NullPointerException()
                    }
                    // Reading state.position and then decrementing it walks the array from high to
                    // low. A start position past either end of the array makes this read throw
                    // ArrayIndexOutOfBoundsException.
                    val b = (encryptedData!![state.position--].toLong() xor MASK).toInt().toByte()
                    // Each character is the previous character's code plus ((byte + shift)
                    // truncated to a byte, then XOR mask). With marker 'A' (65), a transformed
                    // byte of 4, shift 0 and mask 0, the result is 69. Because of this chaining,
                    // every character depends on all the ones before it.
                    state.value = (state.marker.code + ((b + shift).toByte().toInt() xor mask.toInt())).toChar()
                    builder.append(state.value)
                    state.marker = state.value
                    state.index++
                }
            }
            // out[0] always receives a String, which is empty when length was not positive.
            out[0] = builder.toString()
        }

        /**
         * Decodes the name of a reflected helper method into out[0].
         */
        @JvmStatic
        fun decodeName(start: Byte, base: Short, count: Short, out: Array<Any?>) {
            // count sets the name length as 1 - count*3. With count 0 the length is 1 and last is
            // 0, so the loop stores only the starting value base + 109 and returns without reading
            // the table.
            val length = 1 - count * 3
            val table = offsetTable
            var value = base + 109
            var index = 3 - start * 4
            val bytes = ByteArray(length)
            val last = length - 1
            var i: Int
            // With no table, the starting value becomes index - last. A one-character name still
            // returns before the table would be dereferenced.
            if (table == null) {
                value = index + -last
                i = 0
            } else {
                i = 0
            }
            while (true) {
                bytes[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later character is the previous value minus the next table entry, with
                // index starting at 3 - start*4 and advanced before each read.
                index++
                i++
                value += -table!![index]
            }
        }
    }
}
