/*
 * Wraps an EncryptedSharedPreferences behind one SecureStorage object built in the companion
 * initializer. getPrefs hands out the preferences, getEditor caches one editor, and PrefStore
 * reads with getString and writes or removes through that editor with apply. Log messages, tag
 * strings and reflected method names are rebuilt at run time by decode, decodeText and the two
 * name builders. Resolved Methods are kept in ResourceLoader.methodCache. Counters in both
 * companions are stepped modulo 128 on most calls, and their parity decides whether a call returns
 * or throws, so call order changes outcomes.
 */
package com.selbevia.origo.api.sds

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.security.crypto.EncryptedSharedPreferences

import com.d.cipher.Counter
import com.d.cipher.SboxState

import app.log.CachingLoggerFactory

import app.logging.LoggerFactoryProvider

import app.reflect.ResourceLoader

import text.StringAppender

import java.lang.reflect.Method
import java.util.concurrent.locks.ReentrantLock

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.slf4j.Logger

/**
 * Only the companion can create the instance, because the constructor is private. The constructor
 * runs decode twice, so the companion's key tables must be filled before the instance is created.
 */
class SecureStorage private constructor() {

    /**
     * Created lazily by getEditor from getPrefs().edit() and reused after that, so putPref and
     * removePref write through this one editor. It stays null until the first successful getEditor
     * call.
     */
    @JvmField
    var cachedEditor: SharedPreferences.Editor? = null

    /**
     * getPrefs only reads this public field. Until something assigns it, getPrefs, getEditor and
     * PrefStore.getPref end in IllegalStateException.
     */
    @JvmField
    var prefs: EncryptedSharedPreferences? = null

    /**
     * Filled once in the constructor from decode's output and interned, so equal strings share one
     * pooled instance.
     */
    @JvmField
    val logTag: String

    /**
     * Built the same way as logTag, from a second decode call with its own arguments.
     */
    @JvmField
    val prefsFileName: String

    init {
        // The sign of convertQuartSecToDecDegrees(0) is reduced to -1, 0 or 1 and added to 16 to
        // form the length argument for decode.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val i: Int = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 16
        // Only the bits of the jump tap timeout above bit 16 survive the shift; they become the
        // key character.
        val c: Char = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
        // The sign of complexToFraction, as -1, 0 or 1, becomes the seed, which is the start
        // offset into keyChars.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val i1: Int = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
        // decode reports its result through a one-element array, so the slot is read back and cast
        // to String after the call.
        val str = arrayOfNulls<Any>(1)
        decode(i, c, i1, str)
        logTag = (str[0] as String).intern()
        // The window touch slop shifted right by 8, plus 16, is used as both the length and the
        // seed of the second decode.
        val i2: Int = (ViewConfiguration.getWindowTouchSlop() shr 8) + 16
        val c1: Char = (40392 - TextUtils.indexOf("", "", 0)).toChar()
        val i3: Int = (ViewConfiguration.getWindowTouchSlop() shr 8) + 16
        val str2 = arrayOfNulls<Any>(1)
        decode(i2, c1, i3, str2)
        prefsFileName = (str2[0] as String).intern()
        ReentrantLock()
        ArrayList<Any?>()
    }

    /**
     * Returns prefs when it has been set; otherwise it decodes a message and throws
     * IllegalStateException with it. First, opCounterC takes (opCounterD + 63) % 128, and an odd
     * sum throws ArithmeticException. With opCounterD at 63, as the companion initializer leaves
     * it, the sum is 126 (even), so the check passes.
     */
    fun getPrefs(): EncryptedSharedPreferences {
        val entry = opCounterD + 63
        opCounterC = entry % 128
        if (entry % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val current = prefs
        if (current != null) {
            return current
        }
        val message = arrayOfNulls<Any>(1)
        decode(
            Drawable.resolveOpacity(0, 0) + 101,
            (24802 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
            ExpandableListView.getPackedPositionChild(0L) + 81,
            message
        )
        throw IllegalStateException((message[0] as String).intern())
    }

    companion object {
        /**
         * Passed unchanged as the third argument to the mixing helper for every character decode
         * processes. It is set by initKeyTables.
         */
        @JvmField
        var keySeed: Long = 0L

        /**
         * Byte table that decodeName reads when it builds reflected method names. It is set by
         * initKeyBytes, which the initializer runs first.
         */
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * Source characters for decode, indexed from seed plus the output position. It is set by
         * initKeyTables.
         */
        @JvmField
        var keyChars: CharArray? = null

        // Counters whose parity selects between branches
        @JvmField
        var opCounterA = 0

        /**
         * opCounterA and opCounterB are stepped only inside decode, and each loop round derives
         * one from the other.
         */
        @JvmField
        var opCounterB = 0

        /**
         * opCounterC and opCounterD are stepped by the accessors here and by PrefStore.getPref.
         * getPrefs, getEditorSafe, getInstance and readPref throw or return depending on their
         * parity.
         */
        @JvmField
        var opCounterC = 0

        @JvmField
        var opCounterD = 0

        /**
         * Created once in the initializer from a decoded, interned name. It is handed out by
         * getLogger and used by PrefStore for debug messages.
         */
        @JvmField
        val logger: Logger

        /**
         * The single SecureStorage built by the companion; getInstance and getEditor read it.
         */
        @JvmField
        val instance: SecureStorage

        /**
         * Order matters here. initKeyBytes and initKeyTables fill the tables that decode and
         * decodeName read, then the logger is created, and only then is the instance built,
         * because its constructor calls decode. The counters start at 0, 1, 0, 1.
         */
        init {
            initKeyBytes()
            opCounterA = 0
            opCounterB = 1
            opCounterC = 0
            opCounterD = 1
            initKeyTables()
            val loggerFactory = LoggerFactoryProvider.getLoggerFactory()
            val i: Int = 23 - TextUtils.indexOf("", "", 0)
            val c: Char = View.getDefaultSize(0, 0).toChar()
            val i1: Int = 181 - View.resolveSize(0, 0)
            val str = arrayOfNulls<Any>(1)
            decode(i, c, i1, str)
            val intern = (str[0] as String).intern()
            // The cast requires LoggerFactoryProvider to return a CachingLoggerFactory. Any other
            // factory type makes the cast throw ClassCastException during class initialization.
            logger = (loggerFactory as CachingLoggerFactory).getLogger(intern)
            instance = SecureStorage()
            // opCounterC is still 0 here, so this step leaves opCounterD at 63. The first checks
            // in getPrefs and getEditorSafe start from that value.
            val i2 = opCounterC + 63
            opCounterD = i2 % 128
        }

        /**
         * On the first call, builds the editor from getPrefs() and stores it on the instance;
         * later calls return that same editor. If prefs is unset, getPrefs throws before anything
         * is cached, so the next call tries again.
         */
        @JvmStatic
        fun getEditor(): SharedPreferences.Editor {
            val storage = instance
            if (storage.cachedEditor == null) {
                val i = opCounterD + 21
                opCounterC = i % 128
                storage.cachedEditor = storage.getPrefs().edit()
            }
            // Non-null here, because the branch above either found an editor or stored the one
            // getPrefs produced.
            val editor = storage.cachedEditor!!
            val i = opCounterC + 3
            opCounterD = i % 128
            return editor
        }

        /**
         * Fetches the editor through getEditor before testing parity. The editor is therefore
         * already created and cached even when an odd (opCounterD + 75) then raises
         * ArithmeticException.
         */
        @JvmStatic
        fun getEditorSafe(): SharedPreferences.Editor {
            val i = opCounterD + 75
            opCounterC = i % 128
            val editor = getEditor()
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val i1 = opCounterD + 93
            opCounterC = i1 % 128
            return editor
        }

        /**
         * Always returns the same logger; the two counter steps only move opCounterC and
         * opCounterD forward.
         */
        @JvmStatic
        fun getLogger(): Logger {
            val i = opCounterD + 5
            val i1 = i % 128
            opCounterC = i1
            val i2 = i1 + 49
            opCounterD = i2 % 128
            return logger
        }

        /**
         * Returns instance when opCounterC + 61 is odd and throws ArithmeticException when it is
         * even. With opCounterC at 0, the sum is 61, the call succeeds, and opCounterD becomes 61.
         */
        @JvmStatic
        fun getInstance(): SecureStorage {
            val i = opCounterC + 61
            opCounterD = i % 128
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return instance
        }

        /**
         * Sets the characters and seed that decode reads, so it must run before any decode call.
         * The companion initializer ensures this for its own calls.
         */
        @JvmStatic
        fun initKeyTables() {
            keyChars = charArrayOf()
            keySeed = -8047568455262697728L
        }

        /**
         * Delegates to PrefStore.getPref. When opCounterC + 77 is odd, the lookup's result is
         * returned. When it is even, the lookup still runs, with its logging and counter steps,
         * and then NullPointerException is thrown.
         */
        @JvmStatic
        fun readPref(logTag: String, prefKey: String): String? {
            val i = opCounterC + 77
            opCounterD = i % 128
            if (i % 2 != 0) {
                return PrefStore.getPref(logTag, prefKey)
            }
            PrefStore.getPref(logTag, prefKey)
            throw NullPointerException()
        }

        /**
         * Gives keyBytes a non-null value, so decodeName takes the path that reads from it instead
         * of the null adjustment.
         */
        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }

        /**
         * Rebuilds [length] characters of [keyChars] starting at [seed], passing each one
         * through reflectively resolved helpers together with [keySeed] and [key].
         */
        @JvmStatic
        fun decode(length: Int, key: Char, seed: Int, decoded: Array<Any?>) {
            // counter.index drives both passes, and only the reflected call at the end of each
            // round changes it. Each pass therefore ends only when that call moves index to length
            // or beyond.
            val counter = Counter()
            // Holds one mixed Long per output character between the first and second pass.
            val res = LongArray(length)
            counter.index = 0
            while (counter.index < length) {
                val i = counter.index
                val round = opCounterB + 101
                opCounterA = round % 128
                // seed shifts the window into keyChars: output character i comes from
                // keyChars[seed + i]. So seed + length must not exceed keyChars.size.
                val chrVal: Char = keyChars!![seed + i]
                val charValue: Long = try {
                    // The helper Method is looked up by a fixed cache key and resolved by class
                    // loading and getMethod only on a miss. PrefStore.putPref uses the same key,
                    // so whichever runs first stores the Method both reuse.
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1596305679]
                    if (method == null) {
                        val first = 1026 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val second = (ViewConfiguration.getJumpTapTimeout() shr 16) + 20
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val target = ResourceLoader.loadClass(
                            first,
                            second,
                            (4203 - packedPosition.compareTo(0L)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), zero.toInt(), name)
                        method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-1596305679, method)
                    }
                    (method as Method).invoke(null, chrVal.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's own exceptions in
                    // InvocationTargetException. Rethrowing the cause surfaces the original
                    // exception; a throwable without a cause is rethrown as it is.
                    throw e.cause ?: e
                }
                val position = counter.index.toLong()
                val seedValue = keySeed
                // The mixing helper receives the character value, its position, keySeed and the
                // key character's code. res[i] keeps the Long it returns.
                val mixed: Long = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-748119529]
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            TextUtils.indexOf("", "", 0) + 713,
                            View.getDefaultSize(0, 0) + 19,
                            (17964 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), zero + 2, name)
                        val longType = Long::class.javaPrimitiveType
                        method = target.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-748119529, method)
                    }
                    (method as Method).invoke(null, charValue, position, seedValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                res[i] = mixed
                // Called with counter as both arguments, and its result is ignored. This is the
                // call the loop condition depends on.
                try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-651387255]
                    if (method == null) {
                        val first = 86 - Color.blue(0)
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val target = ResourceLoader.loadClass(
                            first,
                            19 - elapsed.compareTo(0L),
                            TextUtils.getTrimmedLength("").toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), zero + 1, name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-651387255, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = opCounterA + 65
                opCounterB = next % 128
            }

            // Second pass: each Long is narrowed to Int and then to Char, keeping its low 16 bits.
            // For example, 0x10041L becomes the character with code 0x41.
            val buf = CharArray(length)
            counter.index = 0
            // The pass finishes only through the index check at the top, which writes the String
            // into decoded[0] before returning.
            while (true) {
                val i = counter.index
                if (i >= length) {
                    val result = String(buf)
                    val done = opCounterA + 5
                    opCounterB = done % 128
                    decoded[0] = result
                    return
                }
                val round = opCounterA + 71
                opCounterB = round % 128
                buf[i] = res[i].toInt().toChar()
                try {
                    val cache = ResourceLoader.methodCache
                    // Shares cache key -651387255 with the first pass, so the advancing call
                    // resolved there is reused here.
                    var method = cache[-651387255]
                    if (method == null) {
                        val first = 86 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val second = 17 - TextUtils.lastIndexOf("", '0', 0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val target = ResourceLoader.loadClass(
                            first,
                            second,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), zero + 1, name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-651387255, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Rebuilds a member name as a running sum over [keyBytes].
         */
        @JvmStatic
        fun decodeName(octet: Byte, offset: Int, len: Int, decoded: Array<Any?>) {
            // Every shown caller passes octet 0, which makes size 1. The loop then stores the
            // starting value as the only byte and returns before reading keyBytes.
            val size = octet * 2 + 1
            var idx = offset * 2 + 4
            var value = len * 2 + 106
            val symbols = keyBytes
            val buf = ByteArray(size)
            var i = -1
            val last = size - 1
            // A missing table moves the index one further and adds last to the start value, so the
            // first byte differs from the non-null case.
            if (symbols == null) {
                idx++
                value = last + value
            }
            // Each later byte is the previous value plus keyBytes[idx], truncated to a byte when
            // stored, so bytes wrap modulo 256.
            while (true) {
                i++
                buf[i] = value.toByte()
                if (i == last) {
                    // ISO-8859-1 maps each byte to the char with the same code from 0 to 255, so
                    // the name has exactly size characters.
                    decoded[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                val symbol = symbols!![idx]
                idx++
                value += symbol
            }
        }
    }

    /**
     * Read and write front end for the SecureStorage preferences. Its companion carries its own
     * tables and counters, separate from SecureStorage's fields of the same names.
     */
    class PrefStore : CoroutineScope {

        /**
         * Dispatchers.IO is returned when counterC + 35 is odd; an even sum throws
         * NullPointerException instead.
         */
        override val coroutineContext: CoroutineContext
            get() {
                val i = counterC + 35
                counterD = i % 128
                if (i % 2 != 0) {
                    return Dispatchers.IO
                }
                Dispatchers.IO
                throw NullPointerException()
            }

        companion object {
            /**
             * Read by decodeMemberName; it is set by initKey at the start of the initializer.
             */
            @JvmField
            var keyBytes: ByteArray? = null

            /**
             * counterA and counterB are stepped inside decodeText and putPref's decoding loops.
             * counterC and counterD are stepped by the public entry points and coroutineContext.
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
             * Words that decodeText maps through a reflected helper to build its round keys. The
             * round loop reads indices 0 through 17, so it needs at least 18 entries.
             */
            @JvmField
            var keyWords: IntArray? = null

            /**
             * Characters read by the inline decoding in putPref, at offset + i.
             */
            @JvmField
            var keyChars: CharArray? = null

            /**
             * Passed to the mixing helper in putPref's inline decoding, in place of
             * SecureStorage.keySeed.
             */
            @JvmField
            var keySeed: Long = 0L

            init {
                initKey()
                counterA = 0
                counterB = 1
                counterC = 0
                counterD = 1
                keyWords = intArrayOf()
                keyChars = charArrayOf()
                keySeed = 7153691140061222351L
            }

            /**
             * Watch the argument roles: logTag is passed to getString as the key and prefKey as
             * the default. The method returns the value stored under logTag, or prefKey when none
             * is stored, after logging a debug line.
             */
            @JvmStatic
            fun getPref(logTag: String, prefKey: String): String? {
                val storage = SecureStorage.getInstance()
                val logger = SecureStorage.getLogger()
                // The debug line is a decoded prefix joined with logTag by
                // StringAppender.appendBoth, followed by a second decoded piece.
                val builder = StringBuilder(42)
                val i: Int = TextUtils.indexOf("", "", 0, 0) + 5
                val str = arrayOfNulls<Any>(1)
                decodeText(intArrayOf(), i, str)
                StringAppender.appendBoth(str[0] as String, builder, logTag)
                val i1: Int = MotionEvent.axisFromString("") + 22
                val str2 = arrayOfNulls<Any>(1)
                decodeText(intArrayOf(), i1, str2)
                logger.debug(builder.append((str2[0] as String).intern()).toString())
                // These checks use SecureStorage's opCounterC and opCounterD, not PrefStore's
                // counters. getPrefs runs before the first parity is tested, so an unset prefs
                // throws IllegalStateException ahead of either ArithmeticException.
                val i2 = SecureStorage.opCounterC + 111
                SecureStorage.opCounterD = i2 % 128
                val parity = if (i2 % 2 == 0) 0 else 1
                val preferences = storage.getPrefs()
                if (parity != 1) {
                    throw ArithmeticException("/ by zero")
                }
                // getPrefs rewrote opCounterC just above, so this sum starts from the value
                // getPrefs left.
                val i3 = SecureStorage.opCounterC + 101
                SecureStorage.opCounterD = i3 % 128
                if (i3 % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                val value = preferences.getString(logTag, prefKey)
                // The fetched value is returned only when counterD + 61 is even.
                val i4 = counterD + 61
                counterC = i4 % 128
                if (i4 % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return value
            }

            /**
             * A null prefKey removes logTag from the preferences; a non-null one is stored as the
             * value under logTag. Both paths log a debug line first and write through the shared
             * editor with apply, which does not wait for the disk write.
             */
            @JvmStatic
            fun putPref(logTag: String, prefKey: String?) {
                val entry = counterD + 23
                counterC = entry % 128
                // The result is discarded, but the call still steps the counters and throws when
                // opCounterC + 61 is even.
                SecureStorage.getInstance()
                if (prefKey == null) {
                    val logger = SecureStorage.getLogger()
                    val builder = StringBuilder(45)
                    val str = arrayOfNulls<Any>(1)
                    decodeText(intArrayOf(), 5 - (ViewConfiguration.getTapTimeout() shr 16), str)
                    val message = builder.append((str[0] as String).intern()).append(logTag)
                    // This block repeats decode inline with PrefStore's keyChars and keySeed, so
                    // the removal message does not depend on SecureStorage's tables.
                    val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 24
                    val key = (TextUtils.indexOf("", '0') + 56662).toChar()
                    val elapsed = SystemClock.elapsedRealtime()
                    // elapsed.compareTo(0L) is 1 for any positive uptime, which gives offset 0; an
                    // uptime of 0 would give -1.
                    val offset = elapsed.compareTo(0L) - 1
                    val counter = Counter()
                    val res = LongArray(length)
                    counter.index = 0
                    while (counter.index < length) {
                        val i = counter.index
                        val round = counterA + 27
                        counterB = round % 128
                        val chrVal: Char = keyChars!![offset + i]
                        // Shares cache key -1596305679 with SecureStorage.decode. The name built
                        // by decodeMemberName is used only if this site resolves the method first.
                        val charValue: Long = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-1596305679]
                            if (method == null) {
                                val first = 1025 - TextUtils.indexOf("", '0')
                                val friction = ViewConfiguration.getScrollFriction()
                                val target = ResourceLoader.loadClass(
                                    first,
                                    (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 19,
                                    (4203 - TextUtils.lastIndexOf("", '0')).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMemberName(zero, (zero - 1).toByte(), 15, name)
                                method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-1596305679, method)
                            }
                            (method as Method).invoke(null, chrVal.code) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val position = counter.index.toLong()
                        val seedValue = keySeed
                        val mixed: Long = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-748119529]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val target = ResourceLoader.loadClass(
                                    714 - threadTime.compareTo(-1L),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 19,
                                    (17964 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMemberName(zero, (zero - 1).toByte(), 11, name)
                                val longType = Long::class.javaPrimitiveType
                                method = target.getMethod(
                                    name[0] as String,
                                    longType,
                                    longType,
                                    longType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(-748119529, method)
                            }
                            (method as Method).invoke(null, charValue, position, seedValue, key.code) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        res[i] = mixed
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-651387255]
                            if (method == null) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val target = ResourceLoader.loadClass(
                                    87 - zoomTimeout.compareTo(0L),
                                    TextUtils.lastIndexOf("", '0', 0) + 19,
                                    Color.argb(0, 0, 0, 0).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMemberName(zero, (zero - 1).toByte(), 13, name)
                                method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(-651387255, method)
                            }
                            (method as Method).invoke(null, counter, counter)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    // The low 16 bits of each mixed Long become one character, as in decode's
                    // second pass.
                    val buf = CharArray(length)
                    counter.index = 0
                    while (counter.index < length) {
                        val i = counter.index
                        val round = counterB + 43
                        counterA = round % 128
                        buf[i] = res[i].toInt().toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-651387255]
                            if (method == null) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val target = ResourceLoader.loadClass(
                                    87 - zoomTimeout.compareTo(0L),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 18,
                                    View.combineMeasuredStates(0, 0).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeMemberName(zero, (zero - 1).toByte(), 13, name)
                                method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(-651387255, method)
                            }
                            (method as Method).invoke(null, counter, counter)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The decoded text is appended after the prefix and logTag already in message,
                    // and only then is the key removed.
                    logger.debug(message.append(String(buf).intern()).toString())
                    // The removal is handed to apply before the parity check below. An
                    // ArithmeticException there comes after the change is already applied.
                    SecureStorage.getEditorSafe().remove(logTag).apply()
                    val done = counterC + 95
                    counterD = done % 128
                    if (done % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    return
                }
                // Non-null path: logs a line built like getPref's, then stores prefKey as the
                // value for logTag.
                val logger = SecureStorage.getLogger()
                val builder = StringBuilder(41)
                val pointLength = PointF.length(0.0f, 0.0f)
                val i: Int = 5 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                val str = arrayOfNulls<Any>(1)
                decodeText(intArrayOf(), i, str)
                StringAppender.appendBoth(str[0] as String, builder, logTag)
                // getThreadPriority returns a nice value between -20 and 19, so (priority + 20)
                // shr 6 is 0 and the length is 20.
                val i1: Int = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 20
                val str2 = arrayOfNulls<Any>(1)
                decodeText(intArrayOf(), i1, str2)
                logger.debug(builder.append((str2[0] as String).intern()).toString())
                SecureStorage.getEditorSafe().putString(logTag, prefKey).apply()
            }

            /**
             * Deletes logTag through the shared editor. Unlike putPref with a null value, it logs
             * nothing.
             */
            @JvmStatic
            fun removePref(logTag: String) {
                val i = counterD + 27
                counterC = i % 128
                SecureStorage.getInstance()
                SecureStorage.getEditorSafe().remove(logTag).apply()
                val i1 = counterC + 89
                counterD = i1 % 128
            }

            /**
             * Decrypts [data] two words at a time with a 16-round Feistel network whose
             * round keys come from [keyWords], keeping the first [length] characters.
             */
            @JvmStatic
            fun decodeText(data: IntArray, length: Int, decoded: Array<Any?>) {
                // state carries index, left and right across the reflected helpers, which receive
                // it as an argument. block holds the four chars of the current block, and out
                // holds the full output.
                val state = SboxState()
                val block = CharArray(4)
                val out = CharArray(data.size * 2)
                // First mapping of keyWords; afterwards only its size is used, to size roundKeys.
                var keys = keyWords
                if (keys != null) {
                    val count = keys.size
                    val mapped = IntArray(count)
                    for (i in 0 until count) {
                        val word = keys[i]
                        val value: Int = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-1377888255]
                            if (method == null) {
                                val first = TextUtils.getTrimmedLength("") + 892
                                val second = TextUtils.indexOf("", "", 0, 0) + 19
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val target = ResourceLoader.loadClass(
                                    first,
                                    second,
                                    (26243 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                                ) as Class<*>
                                val three: Byte = 3
                                val zero = (three - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMemberName(zero, (zero - 1).toByte(), three.toInt(), name)
                                method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-1377888255, method)
                            }
                            (method as Method).invoke(null, word) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[i] = value
                    }
                    keys = mapped
                }
                // keyWords must be non-null by this point, or the !! throws NullPointerException.
                val keyCount = keys!!.size
                val roundKeys = IntArray(keyCount)
                // Second mapping of keyWords; roundKeys is copied from these mapped words.
                var source = keyWords
                if (source != null) {
                    val count = source.size
                    val mapped = IntArray(count)
                    val entry = counterA + 63
                    counterB = entry % 128
                    var i = 0
                    while (i < count) {
                        val round = counterA + 113
                        counterB = round % 128
                        if (round % 2 == 0) {
                            val word = source[i]
                            val value: Int = try {
                                val cache = ResourceLoader.methodCache
                                var method = cache[-1377888255]
                                if (method == null) {
                                    val target = ResourceLoader.loadClass(
                                        892 - TextUtils.getCapsMode("", 0, 0),
                                        View.combineMeasuredStates(0, 0) + 19,
                                        (26242 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                    ) as Class<*>
                                    val three: Byte = 3
                                    val zero = (three - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMemberName(zero, (zero - 1).toByte(), three.toInt(), name)
                                    method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache.put(-1377888255, method)
                                }
                                (method as Method).invoke(null, word) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[i] = value
                            i %= 1
                        } else {
                            // On an odd counterA + 113, each word is mapped through the helper and
                            // i advances by one.
                            val word = source[i]
                            val value: Int = try {
                                val cache = ResourceLoader.methodCache
                                var method = cache[-1377888255]
                                if (method == null) {
                                    val first = 892 - (ViewConfiguration.getTouchSlop() shr 8)
                                    val cpuTime = android.os.Process.getElapsedCpuTime()
                                    val target = ResourceLoader.loadClass(
                                        first,
                                        20 - cpuTime.compareTo(0L),
                                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 26243).toChar()
                                    ) as Class<*>
                                    val three: Byte = 3
                                    val zero = (three - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMemberName(zero, (zero - 1).toByte(), three.toInt(), name)
                                    method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache.put(-1377888255, method)
                                }
                                (method as Method).invoke(null, word) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mapped[i] = value
                            i++
                        }
                    }
                    source = mapped
                }
                // Copies keyCount words. Both mappings have keyWords.size entries, so the copy
                // fills roundKeys.
                System.arraycopy(source, 0, roundKeys, 0, keyCount)
                state.index = 0
                val start = counterB + 21
                counterA = start % 128
                // Each block consumes data[index] and data[index + 1], so data needs an even size.
                // The reflected call at the end of the block is what moves state.index on.
                while (state.index < data.size) {
                    var i = state.index
                    val first = data[i]
                    val c0 = (first shr 16).toChar()
                    block[0] = c0
                    val c1 = first.toChar()
                    block[1] = c1
                    i++
                    val second = data[i]
                    val c2 = (second shr 16).toChar()
                    block[2] = c2
                    val c3 = second.toChar()
                    block[3] = c3
                    // Rejoining the high and low chars gives back the original ints. For example,
                    // 0x00410042 splits into chars 0x41 and 0x42 and rejoins as 0x00410042.
                    state.left = (c0.code shl 16) + c1.code
                    state.right = (c2.code shl 16) + c3.code
                    // reverseWords is applied to roundKeys before the rounds and again after the
                    // output words are computed, bracketing each block's use of the keys.
                    SboxState.reverseWords(roundKeys)
                    // Each round XORs the left word with its round key and passes the result
                    // through sboxRound and the reflected helper. Then the halves swap: the old
                    // right becomes left, and the helper's value becomes right.
                    for (round in 0 until 16) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = SboxState.sboxRound(state.left)
                        val value: Int = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-2061445437]
                            if (method == null) {
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val target = ResourceLoader.loadClass(
                                    actionTimeout.compareTo(0L) + 210,
                                    25 - (ViewConfiguration.getTapTimeout() shr 16),
                                    (39764 - View.MeasureSpec.getSize(0)).toChar()
                                ) as Class<*>
                                val size = keyBytes!!.size.toByte()
                                val nameStart = (size - 4).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMemberName(nameStart, (nameStart - 1).toByte(), size.toInt(), name)
                                method = target.getMethod(
                                    name[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache.put(-2061445437, method)
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                    }
                    val left = state.left
                    val right = state.right
                    // After 16 rounds, the halves are swapped back and whitened with roundKeys[16]
                    // and roundKeys[17].
                    val newRight = left xor roundKeys[16]
                    state.right = newRight
                    val newLeft = right xor roundKeys[17]
                    state.left = newLeft
                    // ushr splits each output word into a high and a low char without sign
                    // extension.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    SboxState.reverseWords(roundKeys)
                    // Each data int yields two chars, so the block starting at data[index] lands
                    // at out[index * 2]; for index 2, that is out[4] through out[7].
                    val pos = state.index * 2
                    out[pos] = block[0]
                    out[pos + 1] = block[1]
                    out[pos + 2] = block[2]
                    out[pos + 3] = block[3]
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[1576711864]
                        if (method == null) {
                            val target = ResourceLoader.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 751,
                                TextUtils.getOffsetBefore("", 0) + 19,
                                (TextUtils.indexOf("", "", 0) + 47902).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMemberName(zero, (zero - 1).toByte(), zero.toInt(), name)
                            method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1576711864, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // length trims the output and must not exceed data.size * 2, the size of out.
                decoded[0] = String(out, 0, length)
            }

            /**
             * Rebuilds a member name as a running sum over [keyBytes].
             */
            @JvmStatic
            fun decodeMemberName(lengthCode: Byte, indexCode: Byte, valueCode: Int, decoded: Array<Any?>) {
                // Most callers pass lengthCode 0, which makes size 1, so the loop returns after
                // storing the starting value and before keyBytes is read.
                var value = 121 - valueCode
                val size = 1 - lengthCode * 4
                val symbols = keyBytes
                var index = indexCode + 4
                val buf = ByteArray(size)
                val last = size - 1
                var i = 0
                // Without a table, the start value gains index. With one, later bytes add
                // keyBytes[index] after index is stepped, so the first entry read is
                // keyBytes[indexCode + 5].
                if (symbols == null) {
                    value = index + value
                }
                while (true) {
                    buf[i] = value.toByte()
                    if (i == last) {
                        // ISO-8859-1 keeps one char per byte, so the name has exactly size
                        // characters.
                        decoded[0] = String(buf, Charsets.ISO_8859_1)
                        return
                    }
                    index++
                    i++
                    value = symbols!![index] + value
                }
            }

            /**
             * Runs first in the PrefStore initializer, so keyBytes is set before decodeMemberName
             * can read it.
             */
            @JvmStatic
            fun initKey() {
                keyBytes = byteArrayOf()
            }
        }
    }
}
