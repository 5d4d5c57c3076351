/*
 * Writes log lines to a file through LogFileWriter, gated by a flag read from shared preferences,
 * and builds its preference names, key aliases, folder names and error texts at run time from
 * stored tables instead of literals. Every log method funnels into dispatch. Dispatch requires
 * manager to be set, re-reads the flag at most every two seconds, formats the line with time, pid,
 * tid, a level prefix and a tag, and hands it to the writer. When the flag changes,
 * refreshEnabledState either deletes a folder and starts a cleanup thread, or loads or creates a
 * 256-bit key kept Base64-encoded in EncryptedPrefs and sets up the writer's encrypting Cipher
 * once. The decode methods share the tables and key bytes filled at init, and reach helper methods
 * by reflection, caching each Method in ResourceLoader.methodCache under a fixed int key.
 */
package app.log

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Counter
import com.d.cipher.SboxState
import com.selbevia.origo.api.sds.StringDecoder
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import java.io.File
import java.io.IOException
import java.lang.reflect.Method
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec
import app.reflect.ResourceLoader
import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable
import util.TextJoin

object SecureLogger {
    /**
     * Time of the last preference check, used to avoid re-reading the enabled flag too often.
     */
    @JvmField
    var lastCheckTime: Long = 0

    /**
     * Must be assigned before anything is logged: dispatch throws IllegalStateException while it
     * is null, and the folder paths in refreshEnabledState are built from its files directory. It
     * is volatile so that an assignment made on one thread is seen by logging threads.
     */
    @Volatile
    @JvmField
    @Nullable
    var manager: Strings? = null

    /**
     * Global switch mirrored from the preference. It is written only inside the synchronized
     * refreshEnabledState and read without a lock by dispatch, which is why it is volatile. A line
     * is written only when this flag and the holder's own flag are both true.
     */
    @Volatile
    @JvmField
    var enabled = false

    /**
     * decodeName reads these bytes to derive every byte after the first. The lookups in
     * decryptInts and decodeString also index them directly (entry 3 and the size), so the array
     * needs at least four entries before those lookups first run.
     */
    @JvmField
    var keyBytes: ByteArray? = null

    /**
     * Source chars for decodeString; each call reads stringId entries starting at algoInt.
     */
    @JvmField
    var charTable: CharArray? = null

    /**
     * Round-key table for decryptInts. Each entry is passed through a reflected mapping before
     * use, and the rounds index the mapped copy up to position 17, so it needs at least 18
     * entries.
     */
    @JvmField
    var intTable: IntArray? = null

    /**
     * Passed unchanged with every char to the second reflected step in decodeString, so changing
     * it changes every string that decodeString produces afterwards.
     */
    @JvmField
    var seed: Long = 0

    /**
     * Runs once, on first access to the object, and fills the key bytes before the tables. The
     * decode methods then read these fields with !! and no further null handling.
     */
    init {
        initKeyBytes()
        initTables()
        SystemClock.elapsedRealtime()
    }

    /**
     * Replaces both tables and the seed. Calling it again changes what later decryptInts and
     * decodeString calls produce.
     */
    @JvmStatic
    fun initTables() {
        charTable = charArrayOf()

        seed = 4246638737712015774L
        intTable = intArrayOf()
    }

    /**
     * Replaces the bytes decodeName reads; later name lookups on a cache miss use the new bytes.
     */
    @JvmStatic
    fun initKeyBytes() {
        keyBytes = byteArrayOf()
    }

    /**
     * Decodes packed ints into a string with a 16-round Feistel network keyed by the mapped
     * intTable, and returns the string in result[0]. Helpers receive the shared SboxState, so the
     * halves and the block index live there rather than in locals.
     */
    @JvmStatic
    fun decryptInts(
        input: IntArray,
        outputLength: Int,
        result: Array<Any?>
    ) {
        val ctx = SboxState()
        val block = CharArray(4)
        // Each input int yields two chars, so the buffer holds input.size * 2 chars. The result is
        // cut to outputLength, which must not exceed that size or the final String constructor
        // throws.
        val output = CharArray(input.size * 2)

        // Maps every intTable entry through a reflected int-to-int static method. The Method is
        // cached under -1377888255, so the class and name arguments are only evaluated on the
        // first cache miss in the process.
        var table = intTable
        if (table != null) {
            val length = table.size
            val mapped = IntArray(length)
            for (index in 0 until length) {
                val entry = table[index]
                val value: Int
                try {
                    val args = arrayOf<Any?>(entry)
                    val cache = ResourceLoader.methodCache
                    var target = cache[-1377888255]
                    if (target == null) {
                        val cls = ResourceLoader.loadClass(
                            Color.argb(0, 0, 0, 0) + 892,
                            19 - (ViewConfiguration.getTapTimeout() shr 16),
                            (ExpandableListView.getPackedPositionType(0L) + 26243).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        // With type and string both 0, decodeName returns a one-character name,
                        // which getMethod resolves against the loaded class.
                        decodeName(zero, zero.toInt(), (zero.toInt() or 0xc).toShort(), name)
                        target = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1377888255] = target
                    }
                    // A null receiver means the target is a static method.
                    value = (target as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflection wraps the target's own exception in InvocationTargetException.
                    // Rethrowing the cause lets callers see the original exception; a throwable
                    // with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                mapped[index] = value
            }
            table = mapped
        }
        // The length comes from the mapped table; a null intTable fails here with a
        // NullPointerException.
        val length = table!!.size
        val sboxCopy = IntArray(length)
        // Maps the same table a second time, reusing the cache entry filled above, to fill the
        // working copy.
        var source = intTable
        if (source != null) {
            val sourceLength = source.size
            val mapped = IntArray(sourceLength)
            for (index in 0 until sourceLength) {
                val entry = source[index]
                val value: Int
                try {
                    val args = arrayOf<Any?>(entry)
                    val cache = ResourceLoader.methodCache
                    var target = cache[-1377888255]
                    if (target == null) {
                        val trimmed = 892 - TextUtils.getTrimmedLength("")
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = ResourceLoader.loadClass(
                            trimmed,
                            20 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 26243).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), (zero.toInt() or 0xc).toShort(), name)
                        target = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1377888255] = target
                    }
                    value = (target as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = value
            }
            source = mapped
        }
        // sboxCopy is a fresh array on every call, so whatever sboxRound does to its argument
        // stays local to this call and never reaches intTable.
        System.arraycopy(source, 0, sboxCopy, 0, length)

        // Nothing in this method increments ctx.index. It moves only through the reflected call
        // made at the end of each block, and the loop ends once it reaches input.size.
        ctx.index = 0
        blocks@ while (true) {
            var i = ctx.index
            if (i >= input.size) {
                break
            }
            val hi = input[i]
            val hiC = (hi shr 16).toChar()
            block[0] = hiC
            val lo = hi.toChar()
            block[1] = lo
            // Each block consumes two ints, so input must have even length; with odd length the
            // second read throws ArrayIndexOutOfBoundsException.
            i++
            val hi2 = input[i]
            val hi2C = (hi2 shr 16).toChar()
            block[2] = hi2C
            val lo2 = hi2.toChar()
            block[3] = lo2

            // Splitting into chars and recombining restores the int: for example, 0x12345678 gives
            // 0x1234 and 0x5678, and (0x1234 shl 16) + 0x5678 = 0x12345678.
            ctx.left = (hiC.code shl 16) + lo.code
            ctx.right = (hi2C.code shl 16) + lo2.code
            SboxState.sboxRound(sboxCopy)

            // k counts the 16 rounds, which use sboxCopy[0] through sboxCopy[15] as round keys.
            var k = 0
            while (true) {
                if (k >= 16) {
                    // Final swap and whitening with the last two key words
                    val left = ctx.left
                    val right = ctx.right
                    // After the last round the halves are swapped and whitened with sboxCopy[16]
                    // and sboxCopy[17].
                    val newRight = left xor sboxCopy[16]
                    ctx.right = newRight
                    val newLeft = right xor sboxCopy[17]
                    ctx.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    SboxState.sboxRound(sboxCopy)
                    // The block fills four chars starting at ctx.index * 2. Blocks land in
                    // separate slots only when ctx.index advances by two per block, that is, one
                    // step per input int.
                    val pos = ctx.index * 2
                    output[pos] = block[0]
                    output[pos + 1] = block[1]
                    output[pos + 2] = block[2]
                    output[pos + 3] = block[3]
                    try {
                        // Passes ctx twice to the method cached under 1576711864. Since this is
                        // the only step before continue@blocks, the next block depends on this
                        // call moving ctx.index forward.
                        val args = arrayOf<Any?>(ctx, ctx)
                        val cache = ResourceLoader.methodCache
                        var target = cache[1576711864]
                        if (target == null) {
                            val pressed = (ViewConfiguration.getPressedStateDuration() shr 16) + 751
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val cls = ResourceLoader.loadClass(
                                pressed,
                                20 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (47902 - Color.red(0)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // On a cache miss this lookup reads keyBytes[3], so keyBytes needs at
                            // least four entries here.
                            decodeName(zero, zero.toInt(), keyBytes!![3].toShort(), name)
                            target = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1576711864] = target
                        }
                        (target as Method).invoke(null, *args)
                        continue@blocks
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Each round XORs the left half with the round key and runs it through
                // SboxState.feistel. A reflected four-argument method then combines the result
                // with ctx into the new right half, and the old right half becomes the new left.
                ctx.left = ctx.left xor sboxCopy[k]
                val mixed = SboxState.feistel(ctx.left)
                val swapped: Int
                try {
                    val args = arrayOf<Any?>(ctx, mixed, ctx, ctx)
                    val cache = ResourceLoader.methodCache
                    var target = cache[-2061445437]
                    if (target == null) {
                        val cls = ResourceLoader.loadClass(
                            211 - ((Process.getThreadPriority(0) + 20) shr 6),
                            25 - ExpandableListView.getPackedPositionType(0L),
                            (39812 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), (zero.toInt() or 0xb).toShort(), name)
                        target = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-2061445437] = target
                    }
                    swapped = (target as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ctx.left = ctx.right
                ctx.right = swapped
                k++
            }
        }

        // Only the first outputLength chars are kept; chars decoded past that are dropped.
        result[0] = String(output, 0, outputLength)
    }

    /**
     * Builds a string of stringId chars from charTable, transforming each char with its position,
     * seed and keyChar through two reflected steps, and returns the string in result[0].
     */
    @JvmStatic
    fun decodeString(stringId: Int, keyChar: Char, algoInt: Int, result: Array<Any?>) {
        // Loop counter shared with the reflected advance call; both loops depend on that call to
        // move it.
        val index = Counter()
        // A stringId of 0 yields an empty string, and a negative one throws
        // NegativeArraySizeException here.
        val longBuf = LongArray(stringId)

        index.count = 0
        while (index.count < stringId) {
            val position = index.count
            // Reads from algoInt onward: for example, stringId 3 and algoInt 7 read charTable[7],
            // [8] and [9], and a shorter table throws ArrayIndexOutOfBoundsException.
            val rawChar = charTable!![algoInt + position]
            val cache = ResourceLoader.methodCache
            val wrapped: Long
            try {
                val args = arrayOf<Any?>(rawChar.code)
                var target = cache[-1596305679]
                if (target == null) {
                    val first = TextUtils.indexOf("", '0') + 1027
                    val second = 20 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ResourceLoader.loadClass(
                        first,
                        second,
                        ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 4204).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), zero.toShort(), name)
                    target = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1596305679] = target
                }
                // First step: the char code goes in as an int and comes back as a Long.
                wrapped = (target as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val idxLong = index.count.toLong()
            val seedLong = seed
            val xored: Long
            try {
                // Second step: combines the widened value with its position, the object-wide seed
                // and keyChar.
                val args = arrayOf<Any?>(wrapped, idxLong, seedLong, keyChar.code)
                var target = cache[-748119529]
                if (target == null) {
                    val cls = ResourceLoader.loadClass(
                        KeyEvent.getDeadChar(0, 0) + 713,
                        18 - MotionEvent.axisFromString(""),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 17965).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    // On a cache miss, the method name is derived from the size of keyBytes.
                    val keyLength = keyBytes!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), keyLength.toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    target = cls.getMethod(
                        name[0] as String,
                        longType,
                        longType,
                        longType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-748119529] = target
                }
                xored = (target as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Stored at the position captured before the advance call below moves the counter.
            longBuf[position] = xored

            try {
                // Advances the counter through the method cached under -651387255; without this
                // call the loop would never end.
                val args = arrayOf<Any?>(index, index)
                var target = cache[-651387255]
                if (target == null) {
                    val first = 86 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val cls = ResourceLoader.loadClass(
                        first,
                        (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 17,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), (zero + 2).toShort(), name)
                    target = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-651387255] = target
                }
                (target as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Second pass: the counter is reset and walked again with the same advance call.
        val out = CharArray(stringId)
        index.count = 0
        while (index.count < stringId) {
            // toInt().toChar() keeps the low 16 bits: for example, 0x10041L becomes char 0x0041.
            out[index.count] = longBuf[index.count].toInt().toChar()
            try {
                // Reuses cache key -651387255, so whichever loop misses first resolves the Method
                // for both.
                val args = arrayOf<Any?>(index, index)
                val cache = ResourceLoader.methodCache
                var target = cache[-651387255]
                if (target == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = ResourceLoader.loadClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 86,
                        18 - Color.green(0),
                        (Process.myPid() shr 22).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), (zero + 2).toShort(), name)
                    target = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-651387255] = target
                }
                (target as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        result[0] = String(out)
    }

    /**
     * Builds a short string from a start value and keyBytes, and returns it in result[0].
     */
    @JvmStatic
    fun decodeName(
        type: Byte,
        string: Int,
        stringId: Short,
        result: Array<Any?>
    ) {
        // type 0 gives a one-char result and type -1 gives four chars; any positive type gives a
        // negative size and throws NegativeArraySizeException. Every call here passes 0.
        val size = 1 - type * 3
        // The first byte is stringId + 106, cut to 8 bits when stored: for example, stringId 200
        // gives 306, which is stored as 50.
        var offset = stringId + 106
        // With string 0, key bytes are read starting at index 4.
        var cIndex = 4 - string * 3

        val buffer = keyBytes
        val decodeBuffer = ByteArray(size)

        var pos = -1
        val last = size - 1
        // Without key bytes, the start value shifts down by last and cIndex moves up by one. A
        // one-char result returns before the buffer is touched; longer results then throw at
        // buffer!!.
        if (buffer == null) {
            cIndex++
            pos = -1
            offset = -last + offset
        }
        while (true) {
            pos++
            decodeBuffer[pos] = offset.toByte()
            if (pos == last) {
                // Each byte becomes the low half of a char (hibyte 0)
                result[0] = java.lang.String(decodeBuffer, 0).toString()
                return
            }
            // Use key to modify next value
            val k = buffer!![cIndex]
            // Each following byte is the previous value minus the next key byte, for example 50 -
            // 7 = 43, with cIndex stepping one key byte per output byte.
            cIndex++
            offset = -k + offset
        }
    }

    /**
     * Refresh the enabled flag from preferences.
     */
    @JvmStatic
    @Synchronized
    fun refreshEnabledState(
        @NotNull context: Context
    ) {
        // The method is synchronized on the object, so dispatch calls from several threads run it
        // one at a time and cannot both create and store a key. The file and key names come from
        // decryptInts; an absent flag reads as false.
        val prefsName = arrayOfNulls<Any>(1)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        decryptInts(
            intArrayOf(),
            8 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
            prefsName
        )
        // Mode 0 is Context.MODE_PRIVATE.
        val prefs: SharedPreferences = context.getSharedPreferences(
            (prefsName[0] as String).intern(),
            0
        )

        val prefKey = arrayOfNulls<Any>(1)
        decryptInts(intArrayOf(), TextUtils.indexOf("", "") + 27, prefKey)
        val newState: Boolean = prefs.getBoolean((prefKey[0] as String).intern(), false)

        // Only a change of value does any work; repeated reads of the same value return without
        // touching files or keys.
        if (enabled != newState) {
            enabled = newState
            KeyEvent.getMaxKeyCode()
            SystemClock.uptimeMillis()
            SystemClock.currentThreadTimeMillis()

            if (!enabled) {
                TextUtils.indexOf("", '0', 0, 0)
                // If manager or anything in the chain is null, append writes the text null in
                // place of the directory.
                val filesPath = manager?.holder?.appContext?.filesDir?.absolutePath
                val builder = StringBuilder(34).append(filesPath)
                val folder = arrayOfNulls<Any>(1)
                decodeString(
                    18 - Color.alpha(0),
                    (-1 - TextUtils.indexOf("", '0')).toChar(),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 7,
                    folder
                )
                val path = TextJoin.build(folder[0] as String, builder)
                AppUtils.deleteOrThrow(File(path))
                // The cleanup runs on a new thread, and this method returns without waiting for
                // it.
                Thread(FileCleanupRunnable).start()
            } else {
                // Load the stored log key, or create and store a new one
                val aliasOut = arrayOfNulls<Any>(1)
                decryptInts(intArrayOf(), 10 - TextUtils.getOffsetAfter("", 0), aliasOut)
                val keyAlias = (aliasOut[0] as String).intern()
                // The key starts empty rather than null, so the length check below covers both a
                // missing and an empty stored value.
                var key: ByteArray? = ByteArray(0)
                if (!TextUtils.isEmpty(EncryptedPrefs.getString(keyAlias))) {
                    val stored = EncryptedPrefs.getString(keyAlias)
                    key = Base64.decode(stored, Base64.NO_WRAP)
                }

                // A new key is made when none is stored, or when the stored value decodes to
                // nothing.
                if (key == null || key.isEmpty()) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val algorithm = arrayOfNulls<Any>(1)
                    StringDecoder.decode(
                        4 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        ViewConfiguration.getKeyRepeatDelay() shr 16,
                        algorithm
                    )
                    val generator = KeyGenerator.getInstance((algorithm[0] as String).intern())
                    // Requests a 256-bit key from the provider for the decoded algorithm name.
                    generator.init(256)
                    key = generator.generateKey().encoded

                    val storeAliasOut = arrayOfNulls<Any>(1)
                    val uptimeMillis = SystemClock.uptimeMillis()
                    decryptInts(
                        intArrayOf(),
                        11 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        storeAliasOut
                    )
                    val storeAlias = (storeAliasOut[0] as String).intern()
                    // Stored with NO_WRAP so it matches the flag used when the value is decoded
                    // above.
                    EncryptedPrefs.putString(storeAlias, Base64.encodeToString(key, Base64.NO_WRAP))
                }

                if (key == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val messageOut = arrayOfNulls<Any>(1)
                    decodeString(
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 29,
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        24 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                        messageOut
                    )
                    throw IllegalStateException((messageOut[0] as String).intern())
                }

                // The cipher is built only while the shared writer has none. Later enables reuse
                // the existing key and cipher, even if the stored key has changed since.
                val writer = LogFileWriter.instance
                if (writer.cipher == null) {
                    val length = key.size
                    val floatValue = TypedValue.complexToFloat(0)
                    val specName = arrayOfNulls<Any>(1)
                    LogFileWriter.decode(
                        -1075457190 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1).toShort(),
                        TextUtils.getOffsetBefore("", 0) - 1240105285,
                        TextUtils.indexOf("", '0', 0, 0) - 23,
                        View.resolveSizeAndState(0, 0, 0).toByte(),
                        specName
                    )
                    // The spec covers the whole key array, from offset 0 to its full length.
                    val spec = SecretKeySpec(key, 0, length, (specName[0] as String).intern())
                    val transformation = arrayOfNulls<Any>(1)
                    LogFileWriter.decode(
                        KeyEvent.getModifierMetaStateMask().toByte() - 1075457189,
                        Color.alpha(0).toShort(),
                        ((Process.getThreadPriority(0) + 20) shr 6) - 1240105282,
                        (KeyEvent.getMaxKeyCode() shr 16) - 24,
                        View.resolveSizeAndState(0, 0, 0).toByte(),
                        transformation
                    )
                    val cipher = Cipher.getInstance((transformation[0] as String).intern())
                    // Cipher.init can throw for a key length or algorithm the provider rejects,
                    // and the exception leaves this method unhandled.
                    cipher.init(Cipher.ENCRYPT_MODE, spec)
                    writer.key = key
                    writer.cipher = cipher
                }

                // Same null caveat as above; this folder name comes from decryptInts rather than
                // decodeString.
                val filesPath = manager?.holder?.appContext?.filesDir?.absolutePath
                val builder = StringBuilder(36).append(filesPath)
                val folder = arrayOfNulls<Any>(1)
                val elapsedCpuTime = Process.getElapsedCpuTime()
                decryptInts(
                    intArrayOf(),
                    21 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                    folder
                )
                val path = TextJoin.build(folder[0] as String, builder)
                AppUtils.deleteOrThrow(File(path))
            }
            enabled = newState
        }
    }

    @JvmStatic
    fun logTrace(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        vararg args: Any?
    ) {
        // Levels run 0 trace, 1 debug, 2 info, 3 warn, 4 error; dispatch uses the level as the key
        // into prefixMap.
        dispatch(0, holder, AppUtils.formatMessage(message, *args))
    }

    @JvmStatic
    fun logTraceThrowable(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        @Nullable throwable: Throwable?
    ) {
        // The stack trace is appended straight after the message with no separator; a null
        // throwable leaves just the message.
        val sb = StringBuilder(AppUtils.internString(message))
        throwable?.let {
            sb.append(android.util.Log.getStackTraceString(it))
        }
        dispatch(0, holder, sb.toString())
    }

    // DEBUG
    @JvmStatic
    fun logDebug(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        vararg args: Any?
    ) {
        // Same path as logTrace at level 1.
        dispatch(1, holder, AppUtils.formatMessage(message, *args))
    }

    // INFO
    @JvmStatic
    fun logInfo(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        vararg args: Any?
    ) {
        // Same path as logTrace at level 2.
        dispatch(2, holder, AppUtils.formatMessage(message, *args))
    }

    @JvmStatic
    fun logInfoThrowable(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        @Nullable throwable: Throwable?
    ) {
        val sb = StringBuilder(AppUtils.internString(message))
        throwable?.let {
            sb.append(android.util.Log.getStackTraceString(it))
        }
        // Level 2, matching logInfo.
        dispatch(2, holder, sb.toString())
    }

    @JvmStatic
    fun logDebugThrowable(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        @Nullable throwable: Throwable?
    ) {
        val sb = StringBuilder(AppUtils.internString(message))
        throwable?.let {
            sb.append(android.util.Log.getStackTraceString(it))
        }
        // Level 1, matching logDebug.
        dispatch(1, holder, sb.toString())
    }

    // WARN
    @JvmStatic
    fun logWarn(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        vararg args: Any?
    ) {
        // Level 3; the message is formatted with args before dispatch.
        dispatch(3, holder, AppUtils.formatMessage(message, *args))
    }

    @JvmStatic
    fun logWarnThrowable(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        @Nullable throwable: Throwable?
    ) {
        val sb = StringBuilder(AppUtils.internString(message))
        throwable?.let {
            sb.append(android.util.Log.getStackTraceString(it))
        }
        // Level 3, matching logWarn.
        dispatch(3, holder, sb.toString())
    }

    // ERROR
    @JvmStatic
    fun logError(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        vararg args: Any?
    ) {
        // Level 4, the highest level the entry points use.
        dispatch(4, holder, AppUtils.formatMessage(message, *args))
    }

    @JvmStatic
    fun logErrorThrowable(
        @Nullable holder: TextHolder?,
        @Nullable message: String?,
        @Nullable throwable: Throwable?
    ) {
        val sb = StringBuilder(AppUtils.internString(message))
        throwable?.let {
            sb.append(android.util.Log.getStackTraceString(it))
        }
        // Level 4, matching logError.
        dispatch(4, holder, sb.toString())
    }

    @JvmStatic
    fun dispatch(level: Int, holder: TextHolder?, message: String?) {
        // The tag may be null here; it is replaced with the default tag below.
        var tag: String? = holder?.name

        // A missing manager throws before the level check, so every log call fails until it is
        // set, whatever its level.
        if (manager == null) {
            val minVolume = AudioTrack.getMinVolume()
            val messageOut = arrayOfNulls<Any>(1)
            decryptInts(
                intArrayOf(),
                59 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                messageOut
            )
            val text = (messageOut[0] as String).intern()
            throw IllegalStateException(text.toString())
        }
        val current = manager!!
        // Negative levels are dropped silently once a manager exists.
        if (level < 0) {
            return
        }

        // isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(tag)) {
            tag = current.holder.defaultTag
        }
        // Do not re-read the enabled flag more than once every two seconds
        if (Calendar.getInstance().timeInMillis - lastCheckTime > 2000L) {
            // The first call always refreshes, because lastCheckTime starts at 0. For example,
            // with a check at 10000 ms, a call at 11500 ms skips the refresh and one at 12001 ms
            // runs it. The time is recorded before refreshing, so a failed refresh is retried only
            // after the next two seconds.
            lastCheckTime = Calendar.getInstance().timeInMillis
            refreshEnabledState(current.holder.appContext)
        }
        if (current.holder.enabled && enabled) {
            val now = System.currentTimeMillis()
            // cipherKeys must be non-null whenever both flags are on.
            val holdA = current.holder.cipherKeys!!
            (holdA.dateHolder.get() as Date).time = now
            // The shared Date is set to now and then formatted with the pattern format to give the
            // date part.
            val date = (holdA.patternHolder.get() as SimpleDateFormat).format(holdA.dateHolder.get() as Date)
            val builder = StringBuilder(20).append(date)
            val suffix = arrayOfNulls<Any>(1)
            Strings.CipherKeys.decodeInts(
                intArrayOf(-1066358625, -1555579981),
                4 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                suffix
            )
            // The decoded suffix and the date are combined into the value passed to the writer
            // with each line.
            val symbol = TextJoin.build(suffix[0] as String, builder)

            val lineKeys = current.holder.cipherKeys!!
            // The prefix for the level comes from prefixMap; for a level above 4, the result
            // depends on what the map holds.
            val prefix = DecodeHelper.DecoderHolder.prefixMap[level]
            (lineKeys.dateHolder.get() as Date).time = now
            val time = (lineKeys.formatHolder.get() as SimpleDateFormat).format(lineKeys.dateHolder.get() as Date)
            val myPid = Process.myPid()
            val myTid = Process.myTid()
            // lineKeys.name serves as the format pattern, with time, pid, tid, prefix, tag and
            // message as arguments in that order. Locale.ENGLISH keeps digits ASCII whatever the
            // device locale.
            val displayRaw = String.format(
                Locale.ENGLISH,
                lineKeys.name,
                time,
                myPid,
                myTid,
                prefix,
                tag,
                message
            )

            try {
                // Security and IO failures from the writer are printed and swallowed, so logging
                // does not throw for them; other exceptions still propagate to the caller.
                LogFileWriter.instance.write(
                    current.holder.appContext,
                    symbol,
                    displayRaw,
                    current
                )
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
