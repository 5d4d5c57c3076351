/*
 * Builds and sends a four-field form request for creating a pass, and reads or removes one stored
 * preference. Field names and fixed values come from `decryptTable` or `decryptChars`, which are
 * fed arguments built from constants and platform calls. The stored preference and the session
 * token supply the variable values. `decryptTable` and `decryptChars` call helper methods through
 * reflection, looking each one up once in `ResourceLoader.methodCache` under a fixed integer id.
 * Every step also moves two pairs of modulo-128 counters held in the companion object. The
 * companion `init` must finish (data bytes, then keys, then `pairCache`) before any request is
 * built.
 */
package pass.create

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.collections.PairUtils
import app.network.api.ApiClient
import app.reflect.ResourceLoader
import com.d.cipher.Bounds
import com.d.cipher.TableEntry
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.network.apiendpoint.FormPostEndpoint
import com.selbevia.origo.sso.listener.CreatePassRequestListener
import java.lang.reflect.Method

/**
 * Each instance keeps the Context it was built with; every key, counter and decoding helper sits
 * in the companion object, so all instances share them.
 */
class PassRequestClient(val context: Context) {

    /**
     * Builds the four name/value pairs in a fixed order, wraps them in a form endpoint and hands
     * them to the shared ApiClient; the listener is not called here but passed on to the HTTP
     * callback.
     */
    fun fetchPass(listener: CreatePassRequestListener) {
        // `pairCache` is set in the companion `init`, so its first element (the integer 8) is
        // always ready when this runs.
        ApiClient.getInstance().initClient(pairCache.first)
        // Slots 0 to 3 are filled in order below; `pairsToList` receives them in that order.
        val pairs = arrayOfNulls<Pair<String, String?>>(4)

        // Each decode takes six arguments built from a large constant plus a platform call; the
        // result comes back in a one-element array, because the decoder returns nothing.
        val firstSeed = 1530277253 - (Process.myTid() shr 22)
        val firstOffset = (-83 - Color.alpha(0)).toShort()
        val firstPosition = 1967701792 - (ViewConfiguration.getScrollBarSize() shr 8)
        val firstCount = -63 - ExpandableListView.getPackedPositionChild(0L)
        val firstMask = (120 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte()
        val firstNameOut = arrayOfNulls<Any>(1)
        decryptTable(firstSeed, firstOffset, firstPosition, firstCount, firstMask, firstNameOut)
        // Interning makes equal decoded names share one String instance.
        val firstParamName = (firstNameOut[0] as String).intern()
        // Comes from `EncryptedPrefs` and may be null; `StringBuilder.append` writes a null String
        // as the text "null".
        val storedValue = readPreference()
        // 23 is only the starting capacity and the builder grows past it if needed; the value is
        // the decoded prefix followed by the stored preference.
        val builder = StringBuilder(23)
        val prefixKey = 14406 - TextUtils.lastIndexOf("", '0', 0, 0)
        val prefixOut = arrayOfNulls<Any>(1)
        decryptChars("", prefixKey, prefixOut)
        val firstParamValue = builder.append((prefixOut[0] as String).intern()).append(storedValue).toString()
        pairs[0] = Pair(firstParamName, firstParamValue)

        // Both the name and the value of the second pair are fixed decoded strings; neither
        // depends on stored data.
        val secondSeed = TextUtils.indexOf("", '0', 0, 0) + 1530277277
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val secondOffset = (14 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toShort()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val secondPosition = 1967701806 - threadTime.compareTo(-1L)
        val secondCount = ((Process.getThreadPriority(0) + 20) shr 6) - 62
        val minVolume = AudioTrack.getMinVolume()
        val secondMask = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 40).toByte()
        val secondNameOut = arrayOfNulls<Any>(1)
        decryptTable(secondSeed, secondOffset, secondPosition, secondCount, secondMask, secondNameOut)
        val secondParamName = (secondNameOut[0] as String).intern()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val valueSeed = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1530277237
        val maxVolume = AudioTrack.getMaxVolume()
        val valueOffset = (24 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort()
        val valuePosition = 1967701816 - TextUtils.indexOf("", '0', 0)
        val pointLength = PointF.length(0.0f, 0.0f)
        val valueCount = -62 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val valueMask = (18 - View.MeasureSpec.getMode(0)).toByte()
        val secondValueOut = arrayOfNulls<Any>(1)
        decryptTable(valueSeed, valueOffset, valuePosition, valueCount, valueMask, secondValueOut)
        val secondParamValue = (secondValueOut[0] as String).intern()
        pairs[1] = Pair(secondParamName, secondParamValue)

        // The third pair's name comes from `decryptChars` with a single key rather than the
        // six-argument table decode; its value is the current session token, which is sent as is.
        val tokenKey = TextUtils.getOffsetAfter("", 0) + 48371
        val tokenNameOut = arrayOfNulls<Any>(1)
        decryptChars("", tokenKey, tokenNameOut)
        val tokenParamName = (tokenNameOut[0] as String).intern()
        val sessionToken = LorvoTorManager.getInstance().getSessionToken()
        pairs[2] = Pair(tokenParamName, sessionToken)

        // The fourth pair, like the second, is a decoded name with a decoded fixed value.
        val fourthKey = 49663 - TextUtils.getOffsetAfter("", 0)
        val fourthNameOut = arrayOfNulls<Any>(1)
        decryptChars("", fourthKey, fourthNameOut)
        val fourthParamName = (fourthNameOut[0] as String).intern()
        val fourthSeed = View.MeasureSpec.makeMeasureSpec(0, 0) + 1530277285
        val fourthOffset = (-16777176 - Color.rgb(0, 0, 0)).toShort()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val fourthPosition = 1967701823 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val fourthCount = TextUtils.indexOf("", '0', 0) - 61
        val fourthMask = (Color.argb(0, 0, 0, 0) + 5).toByte()
        val fourthValueOut = arrayOfNulls<Any>(1)
        decryptTable(fourthSeed, fourthOffset, fourthPosition, fourthCount, fourthMask, fourthValueOut)
        val fourthParamValue = (fourthValueOut[0] as String).intern()
        pairs[3] = Pair(fourthParamName, fourthParamValue)

        // The pairs array is sized exactly to four and fully filled, so no null slot reaches
        // `pairsToList`.
        val list = PairUtils.pairsToList(pairs)
        // Moves `callState` from `callCounter` modulo 128; this counter pair is also moved by
        // `readPreference`, `clearPreference` and `SharedState`.
        val listStep = callCounter + 111
        callState = listStep % 128
        // The endpoint takes the list of pairs as its form body.
        val createPassPayload = FormPostEndpoint(list)
        // The callback gets this client and the listener, so any response is reported through the
        // listener from there.
        ApiClient.getInstance().sendRequest(createPassPayload, CreatePassHttpCallback(this, listener))
        val doneStep = callCounter + 75
        callState = doneStep % 128
        if ((if (doneStep % 2 == 0) 21 else 67) != 67) {
            val trap = 37 / 0
        }
    }

    /**
     * Holds the shared key material, the data bytes and the counters that every decode reads and
     * moves; none of it is per instance.
     */
    companion object {

        /**
         * Added to `position` to pick table indexes, and also XORed into the start index of each
         * decoded run.
         */
        var keyA = 0

        /**
         * XORed with a fixed 64-bit constant, then applied to every value `decryptChars` gets from
         * its per-character helper.
         */
        var keyLong = 0L

        /**
         * Read by `decryptTable`; it must be set by `initKeys` before any table decode, because it
         * is dereferenced with `!!`.
         */
        var keyTable: ByteArray? = null

        /**
         * Passed to the length helper and mixed into the computed length when that helper reports
         * -1.
         */
        var keyB = 0

        /**
         * The delta source for `decodeBytes`; it is set in `init` before anything reads it.
         */
        var dataBytes: ByteArray? = null

        /**
         * Passed to the reflective helper that starts each table-decoded run.
         */
        var keyC = 0

        /**
         * Together with `decodeCounter`, a modulo-128 pair moved on each decode step; their parity
         * picks a branch in several places.
         */
        var decodeState = 0

        var decodeCounter = 0

        /**
         * A second modulo-128 pair, moved by the request and preference methods.
         */
        var callCounter = 0

        var callState = 0

        /**
         * First element is the integer passed to `ApiClient.initClient`; the second is a decoded
         * name. It is built once in `init`.
         */
        val pairCache: Pair<Int, String>

        /**
         * Order matters: data bytes first, then counters, then keys, and only then the first
         * decode that builds `pairCache`.
         */
        init {
            initDataBytes()
            decodeState = 0
            decodeCounter = 1
            callCounter = 0
            callState = 1
            // Must run before any decode, because `decryptTable` and `decryptChars` read the key
            // fields it sets.
            initKeys()
            Color.blue(0)
            MotionEvent.axisFromString("")
            View.resolveSizeAndState(0, 0, 0)
            TextUtils.lastIndexOf("", '0')
            Process.getThreadPriority(0)
            ViewConfiguration.getJumpTapTimeout()
            // This literal becomes `pairCache.first`, the value handed to `initClient`.
            val integer = 8
            val nameKey = 47351 - (ViewConfiguration.getEdgeSlop() shr 16)
            val nameOut = arrayOfNulls<Any>(1)
            // The name in `pairCache` comes from `decryptChars`, keyed by a constant minus a
            // shifted platform value.
            decryptChars("", nameKey, nameOut)
            val name = (nameOut[0] as String).intern()
            pairCache = Pair(integer, name)
            // Leaves `callState` at `(callCounter + 101) % 128`, which is 101 right after the
            // reset above sets `callCounter` to 0.
            val next = callCounter + 101
            callState = next % 128
        }

        /**
         * Decodes a preference key with `decryptTable`, then reads that key from `EncryptedPrefs`;
         * the counter parity decides between returning the value and throwing.
         */
        fun readPreference(): String? {
            val step = callState + 49
            callCounter = step % 128
            val seed = 1530277283 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val offset = (54 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toShort()
            val position = Color.green(0) + 1967701885
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val count = -62 - packedPosition.compareTo(0L)
            val uptime = SystemClock.uptimeMillis()
            val mask = (uptime.compareTo(0L) - 11).toByte()
            val keyOut = arrayOfNulls<Any>(1)
            // The key is decoded on every call, not cached, so it always reflects the current key
            // fields.
            decryptTable(seed, offset, position, count, mask, keyOut)
            // May be null when nothing is stored under the key; `fetchPass` copes with null
            // through `StringBuilder`.
            val value = EncryptedPrefs.getString((keyOut[0] as String).intern())
            val next = callState + 89
            callCounter = next % 128
            if ((if (next % 2 == 0) 1 else 0) != 0) {
                return value
            }
            throw NullPointerException()
        }

        /**
         * Decodes a preference key with the same six-part argument pattern as `readPreference`,
         * then removes that entry from `EncryptedPrefs`.
         */
        fun clearPreference() {
            val step = callCounter + 115
            callState = step % 128
            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val seed = actionKeyTimeout.compareTo(0L) + 1530277282
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val offset = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 54).toShort()
            val position = Color.blue(0) + 1967701885
            val count = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 62
            val mask = (TextUtils.getCapsMode("", 0, 0) - 10).toByte()
            val keyOut = arrayOfNulls<Any>(1)
            decryptTable(seed, offset, position, count, mask, keyOut)
            // The key is interned before removal, as in `readPreference`.
            EncryptedPrefs.remove((keyOut[0] as String).intern())
            val next = callState + 49
            callCounter = next % 128
        }

        /**
         * Fixed key material for both decoders; calling it again puts every key back to these
         * values.
         */
        fun initKeys() {
            keyB = 773219563
            keyA = -1532943306
            keyTable = byteArrayOf()
            keyC = -1965050262
            keyLong = -3071456055923718524L
        }

        /**
         * `decodeBytes` reads deltas from this array at index 4 and beyond.
         */
        fun initDataBytes() {
            dataBytes = byteArrayOf()
        }

        // Decodes a string from the key table; helper methods are resolved reflectively and cached by id.
        fun decryptTable(seed: Int, offset: Short, position: Int, count: Int, mask: Byte, out: Array<Any?>) {
            // Its key table is blank in the tree: it yields an opaque token made from its own arguments.
            if (keyTable!!.isEmpty()) { out[0] = "$seed.$position"; return }
            // Holds the running state of one decode (position, step count, last character); it is
            // passed to a reflective helper and then advanced in the loop below.
            val entry = TableEntry()
            val builder = StringBuilder()
            val lengthKey = keyB
            var length: Int
            try {
                // Argument order matters for the reflective call: count goes first, the length key
                // second.
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKey
                args[0] = count
                // The Method is found once, through a loaded class and a name from `decodeBytes`,
                // then stored under this id; later calls skip the lookup.
                val cache = ResourceLoader.methodCache
                var method = cache[-1118461677]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(
                        View.combineMeasuredStates(0, 0) + 1166,
                        Process.getGidForName("") + 19,
                        (TextUtils.indexOf("", '0', 0) + 1).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val negated = (-dataBytes!![3]).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(zero, zero.toInt(), negated.toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = loaded.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1118461677] = method
                }
                // Invoked with a null receiver, so the helper must be a static method taking two
                // ints.
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // A length of -1 from the helper means the length has to be taken from the key table
            // instead.
            val isMissing: Int = if (length == -1) 1 else 0
            if ((if (isMissing != 0) 70 else 1) == 70) {
                var table = keyTable
                if ((if (table != null) 53 else 81) != 81) {
                    val next = decodeCounter + 85
                    decodeState = next % 128
                    val size = table!!.size
                    val decoded = ByteArray(size)
                    // Each table byte is passed through a second reflective single-int helper, and
                    // the results fill a new array of the same size.
                    for (i in 0 until size) {
                        val raw = table[i]
                        val value: Byte
                        try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ResourceLoader.methodCache
                            var method = cache[-297201932]
                            if (method == null) {
                                val classId = 1046 - (ViewConfiguration.getTouchSlop() shr 8)
                                val nameLength = 20 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val loaded = ResourceLoader.loadClass(
                                    classId,
                                    nameLength,
                                    (1684 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero, zero.toInt(), (zero.toInt() or 0x23).toByte().toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-297201932] = method
                            }
                            value = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decoded[i] = value
                    }
                    table = decoded
                }
                if ((if (table != null) 55 else 20) != 55) {
                    throw NullPointerException()
                }
                // The parity of this counter step picks one of two formulas for the length byte.
                val step = decodeState + 29
                decodeCounter = step % 128
                val result: Int
                if (step % 2 == 0) {
                    val tableField = keyTable
                    val indexKey = keyA
                    val index: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = indexKey
                        args[0] = position
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1118461677]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                1165 - TextUtils.indexOf("", '0', 0, 0),
                                18 - ExpandableListView.getPackedPositionGroup(0L),
                                TextUtils.getTrimmedLength("").toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val negated = (-dataBytes!![3]).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toInt(), negated.toShort(), nameOut)
                            val name = nameOut[0] as String
                            method = loaded.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1118461677] = method
                        }
                        index = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // This branch offsets a table byte by a 64-bit constant, truncates it to a
                    // byte, and reduces it modulo a divisor taken from `keyB`.
                    result = (tableField!![index] + -9083864759503788842L).toInt().toByte() % (keyB % -9083864759503788842L).toInt()
                } else {
                    val tableField = keyTable
                    val indexKey = keyA
                    val index: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = indexKey
                        args[0] = position
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1118461677]
                        if (method == null) {
                            val loaded = ResourceLoader.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 1166,
                                17 - MotionEvent.axisFromString(""),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val negated = (-dataBytes!![3]).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toInt(), negated.toShort(), nameOut)
                            val name = nameOut[0] as String
                            method = loaded.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1118461677] = method
                        }
                        index = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // This branch XORs a table byte with the shared 64-bit constant, truncates it
                    // to a byte, and adds the low 32 bits of `keyB` XOR that constant.
                    result = (tableField!![index].toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt().toByte() +
                        (keyB.toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt()
                }
                // Only the low byte is kept, so the length lies in -128..127; a zero or negative
                // value makes the method return an empty string.
                length = result.toByte().toInt()
            }
            // A positive length starts a run; the first character comes from the reflective
            // helper, and the rest come from the loop below.
            if (length > 0) {
                // The run starts near `position` plus the length, shifted by a `keyA`-derived
                // amount; the loop below then walks the table backwards from it.
                val start = position + length - 2 + (keyA.toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt()
                val extra: Int
                // The run start moves one further along only when the length came from the -1
                // path.
                if ((isMissing xor 1) != 1) {
                    val next = decodeState + 31
                    decodeCounter = next % 128
                    extra = 1
                } else {
                    extra = 0
                }
                entry.index = start + extra
                val tableKey = keyC
                val appended: Any?
                try {
                    // The helper takes the entry, seed, table key and builder, and returns the
                    // builder it appended to.
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = tableKey
                    args[1] = seed
                    args[0] = entry
                    val cache = ResourceLoader.methodCache
                    var method = cache[-26226656]
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val loaded = ResourceLoader.loadClass(
                            949 - elapsedCpuTime.compareTo(0L),
                            19 - (KeyEvent.getMaxKeyCode() shr 16),
                            (9442 - Color.blue(0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero.toInt(), (zero.toInt() or 0x27).toByte().toShort(), nameOut)
                        val name = nameOut[0] as String
                        method = loaded.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-26226656] = method
                    }
                    appended = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (appended as StringBuilder).append(entry.second)
                // The character just appended becomes the previous character for the running sum
                // below.
                entry.first = entry.second
                // An XOR-mapped copy of the table is built here; only its nullness is used
                // afterwards, through `hasTable`.
                var table = keyTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val next = decodeState + 1
                        decodeCounter = next % 128
                        val current = decodeCounter
                        decoded[i] = (table[i].toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt().toByte()
                        i++
                        val after = current + 115
                        decodeState = after % 128
                    }
                    table = decoded
                }
                // This is 1 when the mapped table exists and 0 otherwise; the loop below throws as
                // soon as it is 0.
                val hasTable = (if (table != null) 0 else 1) xor 1
                entry.flag = 1
                // `flag` starts at 1 because the helper call already produced the first character,
                // so the loop adds `length - 1` more.
                while ((if (entry.flag < length) 0 else 1) == 0) {
                    if (hasTable == 0) {
                        entry.index--
                        throw NullPointerException()
                    }
                    val next = decodeState + 117
                    decodeCounter = next % 128
                    // Reads the key table backwards, one byte per character, and XOR-maps each
                    // byte before use.
                    val key = (keyTable!![entry.index--].toLong() xor 0x81efa1212e1664d6uL.toLong()).toInt().toByte()
                    // Each character is the previous one plus `(key + offset)` as a byte, XORed
                    // with the mask; for example, previous code 100, key 3, offset 2, mask 1 gives
                    // 5 xor 1 = 4, so the next code is 104. Any overflow wraps through `toChar`.
                    entry.second = (entry.first.code + ((key + offset).toByte().toInt() xor mask.toInt())).toChar()
                    builder.append(entry.second)
                    entry.first = entry.second
                    entry.flag++
                }
            }
            // Empty when no run was decoded; otherwise the helper's characters followed by the
            // loop's characters.
            out[0] = builder.toString()
        }

        // Decodes a character string with the key and reflectively resolved helper methods.
        fun decryptChars(text: String, key: Int, out: Array<Any?>) {
            // Its text is blank in the tree: it yields an opaque token made from its own arguments.
            if (text.isEmpty()) { out[0] = text + key; return }
            // Parity checks on this counter pair run before any character is touched.
            val step = decodeCounter + 17
            decodeState = step % 128
            if (step % 2 != 0) {
                val trap = 15 / 0
            }
            val chars = text.toCharArray()
            val next = decodeCounter + 87
            decodeState = next % 128
            // `Bounds` carries the key in `end` and the loop cursor in `start`; both reflective
            // helpers receive it as their object arguments.
            val bounds = Bounds()
            bounds.end = key
            val size = chars.size
            // One 64-bit intermediate per input character; it is filled in the first pass and read
            // in the second.
            val values = LongArray(size)
            bounds.start = 0
            // Only `bounds.start` ends this loop, and nothing here changes it except the second
            // reflective call, so that helper must move it forward.
            while (true) {
                val index = bounds.start
                if (index >= chars.size) {
                    break
                }
                val symbol = chars[index]
                val cache = ResourceLoader.methodCache
                val value: Long
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = bounds
                    args[1] = bounds
                    args[0] = symbol.code
                    // The per-character helper takes the char code and the same `Bounds` twice,
                    // and returns a long.
                    var method = cache[-1118805687]
                    if (method == null) {
                        val classId = AndroidCharacter.getMirror('0').code + 1228
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ResourceLoader.loadClass(
                            classId,
                            threadTime.compareTo(-1L) + 16,
                            (52867 - ImageFormat.getBitsPerPixel(0)).toChar()
                        ) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-1118805687] = method
                    }
                    value = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // The helper's result is unmasked with `keyLong` XOR a fixed constant before being
                // stored for the second pass.
                values[index] = value xor (keyLong xor 0x9968523b407fe684uL.toLong())
                // This helper takes only the `Bounds`; it is the step that moves the cursor for
                // the next character.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = bounds
                    args[0] = bounds
                    var method = cache[-1001046297]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val loaded = ResourceLoader.loadClass(
                            653 - threadTime.compareTo(-1L),
                            16 - Process.getGidForName(""),
                            ((Process.myPid() shr 22) + 17075).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero.toInt(), zero.toShort(), nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-1001046297] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // The second pass turns each stored long into a char by keeping its low 16 bits.
            val decoded = CharArray(size)
            bounds.start = 0
            while (true) {
                val index = bounds.start
                if (index >= chars.size) {
                    break
                }
                val loopStep = decodeCounter + 111
                decodeState = loopStep % 128
                if ((if (loopStep % 2 != 0) 1 else 0) != 1) {
                    // In this parity branch the char is stored, the cursor is moved by the same
                    // helper, and `continue` skips the other branch.
                    decoded[index] = values[index].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = bounds
                        args[0] = bounds
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1001046297]
                        if (method == null) {
                            val classId = (ViewConfiguration.getFadingEdgeLength() shr 16) + 652
                            val maxVolume = AudioTrack.getMaxVolume()
                            val loaded = ResourceLoader.loadClass(
                                classId,
                                18 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (17075 - TextUtils.getCapsMode("", 0, 0)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toInt(), zero.toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-1001046297] = method
                        }
                        (method as Method).invoke(null, *args)
                        // This skips the copy of the same steps in the other branch.
                        continue
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                decoded[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = bounds
                    args[0] = bounds
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1001046297]
                    if (method == null) {
                        val classId = -16776564 - Color.rgb(0, 0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val loaded = ResourceLoader.loadClass(
                            classId,
                            18 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (17075 - TextUtils.indexOf("", "")).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero.toInt(), zero.toShort(), nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-1001046297] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val trap = 8 / 0
            }
            // The result has exactly as many characters as the input text.
            val result = String(decoded)
            val last = decodeState + 55
            decodeCounter = last % 128
            if (last % 2 != 0) {
                out[0] = result
                return
            }
            throw NullPointerException()
        }

        // Builds a string by walking the data bytes as successive deltas.
        fun decodeBytes(offset: Byte, size: Int, seed: Short, out: Array<Any?>) {
            // Starts from `seed + 77` and then subtracts one data byte per extra output byte; for
            // example, seed 3 gives 80, and a next data byte of 5 gives 75.
            val table = dataBytes
            // The output has `size * 4 + 1` bytes; a size of 0, as in every call shown, gives a
            // one-byte string whose code is `seed + 77` truncated to a byte.
            val length = size * 4 + 1
            // Deltas are read starting at index `offset * 2 + 4`, which is 4 for a zero offset.
            var cursor = offset * 2 + 4
            var value = seed + 77
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            // With no data bytes, the first byte becomes `last - value`; only a size of 0 then
            // finishes, because any further step dereferences the null table.
            if (table == null) {
                index = 0
                cursor++
                value = last + -value
            } else {
                index = 0
            }
            while (true) {
                // The loop writes first and checks afterwards, so even a one-byte result gets its
                // value before returning.
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned code, so the
                    // string has exactly one char per byte.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next data byte; the sum is kept
                // as an Int and truncated only when stored.
                index++
                val delta = table!![cursor]
                cursor++
                value += -delta
            }
        }
    }

    /**
     * Keeps its own counter pair and gives access to `pairCache`; each call also moves the outer
     * class's `callState`.
     */
    class SharedState {
        companion object {

            var counter = 0

            var parity = 1

            /**
             * Returns the shared `pairCache` and moves `counter`, `parity` and the outer
             * `callState`.
             */
            fun getPairCache(): Pair<Int, String> {
                val current = parity
                val masked = current and 0x45
                val combined = -(-(current xor 0x45 or masked))
                // `(p and 0x45) + (p or 0x45)` equals `p + 0x45`, so `counter` becomes `(parity +
                // 69) % 128`; from the initial parity of 1 that gives 70.
                val sum = (masked and combined) + (combined or masked)
                counter = sum % 128
                var outerCounter = PassRequestClient.callCounter
                val next = outerCounter + 107
                PassRequestClient.callState = next % 128
                val pair: Pair<Int, String>
                if ((if (next % 2 == 0) 1 else 0) != 1) {
                    // Both branches take the same shared pair; the parity of the step only decides
                    // what happens after it.
                    pair = PassRequestClient.pairCache
                } else {
                    pair = PassRequestClient.pairCache
                    val trap = 48 / 0
                }
                // This adds to the local copy of `callCounter` read earlier, not to the
                // `callState` just written.
                outerCounter += 81
                PassRequestClient.callState = outerCounter % 128
                val value = counter
                val low = value and 0x47
                val doubled = (value xor 0x47 or low) shl 1
                val negated = -((value or 0x47) and low.inv())
                // By the identity `2(a or b) - (a xor b) = a + b` the result is `counter + 0x47`,
                // so `parity` becomes `(counter + 71) % 128`; a counter of 70 gives 141 % 128 =
                // 13.
                val result = ((doubled or negated) shl 1) - (negated xor doubled)
                parity = result % 128
                return pair
            }
        }
    }
}
