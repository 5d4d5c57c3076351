/*
 * Defines a Room database with a single DAO, reached through a lazily built instance held in the
 * companion's volatile field. StringHelper.getDatabase returns that instance or, under a lock,
 * builds it with a file name produced by decode. decode and nameOf turn a character table and key
 * bytes into strings by invoking methods found through reflection and cached in
 * ResourceLoader.methodCache under fixed integer keys. Counters in both companions are rewritten
 * from one another as these methods run. In getDatabase and the companion init, their parity
 * decides whether work proceeds or a NullPointerException is thrown.
 */
package com.selbevia.origo.analytics.data.sds.roomdb

import android.content.Context
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.room.Room
import androidx.room.RoomDatabase
import api.CharArrays
import com.d.cipher.Header
import app.reflect.ResourceLoader
import analytics.sds.MelSdsDao
import java.lang.reflect.Method

abstract class MelSdsDatabase : RoomDatabase() {
    /**
     * Room generates the concrete subclass and the body of this accessor when the database is
     * built.
     */
    abstract fun getDao(): MelSdsDao

    companion object {
        /**
         * Volatile, so the instance stored inside the lock in getDatabase is seen by the unlocked
         * read on other threads. It stays null until the first successful build.
         */
        @Volatile
        @JvmField
        var instance: MelSdsDatabase? = null

        // State counters that steer the branch checks in this class
        @JvmField
        var branchCounter = 1

        /**
         * Constructing this helper initializes StringHelper's companion, which sets seed,
         * keyBytes, counter and charTable before decode can use them.
         */
        @JvmField
        val stringHelper = StringHelper()

        @JvmField
        var stepCounter = 0

        /**
         * The arithmetic reduces to branchCounter + 73, so with branchCounter 1 stepCounter
         * becomes 74. An even sum passes, while an odd one, possible only if branchCounter started
         * even, throws during class initialization.
         */
        init {
            val branch = branchCounter
            val either = branch or 0x49
            val doubled = either shl 1
            val negated = -((branch and 0x49).inv() and either)
            val mixed = ((doubled or negated) shl 1) - (negated xor doubled)
            stepCounter = mixed % 128
            if ((if (mixed % 2 != 0) 23 else 16) != 16) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Holds the database factory together with the string-building helpers and the static state
     * they use to produce the database name.
     */
    class StringHelper {

        /**
         * The first check reduces to branchCounter + 5, so only an odd branchCounter gets past it:
         * 1 gives 6 and proceeds, while 2 gives 7 and throws NullPointerException. Each return
         * path adds 96, or 96 then 180, so branchCounter leaves with the parity it had on entry.
         */
        fun getDatabase(context: Context): MelSdsDatabase {
            val branch = MelSdsDatabase.branchCounter
            val mixed = (branch and 6) + (branch or 6) - 1
            MelSdsDatabase.stepCounter = mixed % 128
            if ((if (mixed % 2 != 0) 59 else 81) != 59) {
                // This read runs without the lock, so an already built database comes back
                // directly.
                val existing = MelSdsDatabase.instance
                val step = MelSdsDatabase.stepCounter
                // Equals stepCounter + 91, so a stepCounter of 6 makes the branch counter 97.
                val next = ((step and 0x5b.inv()) or (step.inv() and 0x5b)) + ((step and 0x5b) shl 1)
                MelSdsDatabase.branchCounter = next % 128
                val nextParity = next % 2
                if (existing != null) {
                    return existing
                }
                // The lock is the StringHelper instance, so builds are serialized only among
                // callers using the same helper, such as the shared stringHelper.
                val database = synchronized(this) {
                    // Using the application context keeps the singleton from holding on to a
                    // shorter-lived context such as an Activity.
                    val applicationContext = context.applicationContext
                    val params = intArrayOf()
                    val nameOut = arrayOfNulls<Any>(1)
                    // The empty params array sends decode down its early return, so the name comes
                    // from the array's content hash rather than from the char table.
                    decode(params, nameOut)
                    val created = Room.databaseBuilder(
                        applicationContext, MelSdsDatabase::class.java,
                        (nameOut[0] as String).intern()
                    ).build()
                    // Equals branchCounter + 91 modulo 128, so 97 gives 188 and stepCounter
                    // becomes 60.
                    val currentBranch = MelSdsDatabase.branchCounter
                    val afterBuild = (currentBranch xor 0x5b) + ((currentBranch and 0x5b) shl 1)
                    MelSdsDatabase.stepCounter = afterBuild % 128
                    val afterBuildParity = afterBuild % 2
                    MelSdsDatabase.instance = created
                    val currentStep = MelSdsDatabase.stepCounter
                    // flipped plus carried equals stepCounter + 89, so 60 gives 149 and
                    // branchCounter becomes 21.
                    val flipped = (currentStep and 0x59.inv()) or (currentStep.inv() and 0x59)
                    val carried = (currentStep and 0x59) shl 1
                    val afterStore = (flipped and carried) + (carried or flipped)
                    MelSdsDatabase.branchCounter = afterStore % 128
                    val afterStoreParity = afterStore % 2
                    created
                }
                return database
            }
            throw NullPointerException()
        }

        companion object {
            /**
             * Source bytes for nameOf. Each byte of a produced name after the first subtracts the
             * next entry, starting at index second + 5.
             */
            @JvmField
            var keyBytes: ByteArray? = null

            /**
             * Every reflective lookup in decode derives its nameOf arguments from seed - 3, and
             * resetTables sets seed to 3.
             */
            @JvmField
            var seed = 0

            /**
             * cursor and counter are updated from each other in decode: counter + 81 or + 89 goes
             * into cursor, and cursor + 87 or + 85 goes into counter. The parity of counter + 81
             * picks the starting index of the flag loop.
             */
            @JvmField
            var cursor = 0

            @JvmField
            var counter = 0

            /**
             * When non-null, every entry passes through a one-argument reflective method before
             * decode slices out its range.
             */
            @JvmField
            var charTable: CharArray? = null

            /**
             * resetTables runs after seed is set to 0, so seed ends at 3 and keyBytes at an empty
             * array.
             */
            init {
                seed = 0
                resetTables()
                cursor = 0
                counter = 1
                charTable = charArrayOf()
            }

            // Builds a string from the char table; params hold offset, length, shift and rotation
            @JvmStatic
            fun decode(params: IntArray, out: Array<Any?>) {
                // A non-empty array needs at least four entries, or the reads below throw
                // ArrayIndexOutOfBoundsException.
                if (params.isEmpty()) { out[0] = "sds" + params.contentHashCode(); return } // blank table: a token made from the arguments, nothing decoded
                val bytes: ByteArray? = "".toByteArray(charset("ISO-8859-1"))
                val cursorState = Header()
                val offset = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = charTable
                // The mapped copy replaces table only locally; charTable itself keeps its original
                // entries.
                if (table != null) {
                    val size = table.size
                    val decoded = CharArray(size)
                    for (position in 0 until size) {
                        val ch = table[position]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(ch.code)
                            val cache = ResourceLoader.methodCache
                            // Each reflective target is looked up once and cached under its
                            // integer key. On a miss, the class comes from
                            // ResourceLoader.loadClass and the method name from nameOf, and the
                            // Method is then stored for later calls.
                            var method = cache.get(1383571807)
                            if (method == null) {
                                val first = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 422
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val loaded = ResourceLoader.loadClass(
                                    first,
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 18,
                                    (KeyEvent.keyCodeFromString("") + 59241).toChar()
                                ) as Class<*>
                                val base = seed
                                val nameByte = (base - 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                nameOf((nameByte.toInt() or 6).toByte(), (base - 4).toByte(), nameByte.toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Integer.TYPE)
                                cache.put(1383571807, method)
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decoded[position] = value
                    }
                    table = decoded
                }
                var chars = CharArray(length)
                // Copies length characters starting at offset, so offset + length must not exceed
                // the table size or arraycopy throws.
                System.arraycopy(table, offset, chars, 0, length)
                if (bytes != null) {
                    val step = counter + 81
                    cursor = step % 128
                    val result: CharArray
                    var previous: Char
                    if ((if (step % 2 != 0) 32 else 77) != 77) {
                        result = CharArray(length)
                        previous = '\u0001'
                    } else {
                        result = CharArray(length)
                        previous = '\u0000'
                    }
                    cursorState.index = previous.code
                    // Each pass reads its position from cursorState.index, and only the reflective
                    // call at the end of the pass changes that index. Once the index reaches
                    // length, chars is replaced by result.
                    while (true) {
                        val position = cursorState.index
                        if ((if (position < length) 70 else 19) != 19) {
                            val loopStep = counter + 89
                            cursor = loopStep % 128
                            val loopParity = loopStep % 2
                            // A flag byte of 1 selects one two-argument method and any other value
                            // selects another. Both take the current char and the previous output
                            // char.
                            if (bytes[position].toInt() == 1) {
                                val ch = chars[position]
                                val value: Char
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = previous.code
                                    args[0] = ch.code
                                    val cache = ResourceLoader.methodCache
                                    var method = cache.get(140772692)
                                    if (method == null) {
                                        val loaded = ResourceLoader.loadClass(
                                            104 - View.resolveSizeAndState(0, 0, 0),
                                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 19,
                                            TextUtils.getCapsMode("", 0, 0).toChar()
                                        ) as Class<*>
                                        val nameByte = (seed - 3).toByte()
                                        val startByte = (nameByte + 2).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        nameOf(startByte, (startByte - 3).toByte(), nameByte.toShort(), nameOut)
                                        val name = nameOut[0] as String
                                        val types = arrayOfNulls<Class<*>>(2)
                                        types[0] = Integer.TYPE
                                        types[1] = types[0]
                                        method = loaded.getMethod(name, *types)
                                        cache.put(140772692, method)
                                    }
                                    value = (method as Method).invoke(null, *args) as Char
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                result[position] = value
                            } else {
                                val ch = chars[position]
                                val value: Char
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = previous.code
                                    args[0] = ch.code
                                    val cache = ResourceLoader.methodCache
                                    var method = cache.get(-1188699739)
                                    if (method == null) {
                                        val loaded = ResourceLoader.loadClass(
                                            TextUtils.getTrimmedLength("") + 211,
                                            25 - TextUtils.getOffsetBefore("", 0),
                                            (39764 - KeyEvent.keyCodeFromString("")).toChar()
                                        ) as Class<*>
                                        val nameByte = (seed - 3).toByte()
                                        val startByte = nameByte
                                        val nameOut = arrayOfNulls<Any>(1)
                                        nameOf(startByte, (startByte - 1).toByte(), nameByte.toShort(), nameOut)
                                        val name = nameOut[0] as String
                                        val types = arrayOfNulls<Class<*>>(2)
                                        types[0] = Integer.TYPE
                                        types[1] = types[0]
                                        method = loaded.getMethod(name, *types)
                                        cache.put(-1188699739, method)
                                    }
                                    value = (method as Method).invoke(null, *args) as Char
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                result[position] = value
                            }
                            // The char just produced becomes the second argument at the next
                            // position, chaining each output to the one before it.
                            previous = result[cursorState.index]
                            // Receives cursorState as both arguments, and continue then starts the
                            // next pass with whatever index it leaves.
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursorState
                                args[0] = cursorState
                                val cache = ResourceLoader.methodCache
                                var method = cache.get(33837334)
                                if (method == null) {
                                    val loaded = ResourceLoader.loadClass(
                                        159 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                        26 - (Process.myPid() shr 22),
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                    ) as Class<*>
                                    val nameByte = (seed - 3).toByte()
                                    val startByte = (nameByte + 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    nameOf(startByte, (-startByte).toByte(), nameByte.toShort(), nameOut)
                                    method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache.put(33837334, method)
                                }
                                (method as Method).invoke(null, *args)
                                continue
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        chars = result
                        break
                    }
                }
                if (rotation > 0) {
                    val rotated = CharArray(length)
                    CharArrays.copyChars(chars, 0, rotated, 0, length, length, rotation, rotated, 0, chars, rotation, rotated, rotation, chars, 0)
                }
                // counter becomes (cursor + 87) modulo 128 before the reversal.
                val reverseStep = cursor + 87
                counter = reverseStep % 128
                val reverseParity = reverseStep % 2
                // Writes chars back to front, so "abc" with length 3 gives "cba";
                // cursorState.index finishes at length.
                val reversed = CharArray(length)
                var position = 0
                while (true) {
                    cursorState.index = position
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                // Subtracts shift from each char code, so 'd' with shift 3 becomes 'a'. A zero or
                // negative shift leaves the reversed text unchanged.
                if (shift > 0) {
                    val shiftStep = cursor + 85
                    counter = shiftStep % 128
                    val shiftParity = shiftStep % 2
                    cursorState.index = 0
                    while (true) {
                        var current = cursorState.index
                        if ((if (current < length) 1 else 0) == 0) {
                            break
                        }
                        reversed[current] = reversed[current] - params[2]
                        current++
                        cursorState.index = current
                        val loopStep = counter + 21
                        cursor = loopStep % 128
                        val loopParity = loopStep % 2
                    }
                }
                out[0] = String(reversed)
            }

            // Produces a method name from the key bytes
            @JvmStatic
            fun nameOf(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
                // The output length is 1 - 4 * third, so third 0 gives one byte and third -2 gives
                // nine. The first byte is 104 - first (first 4 gives 100), and each later byte is
                // the previous value minus the next keyBytes entry, read from index second + 5
                // onward.
                var value = 104 - first
                var index = second + 4
                val size = 1 - third * 4
                val source = keyBytes
                val buffer = ByteArray(size)
                var position = -1
                val last = size - 1
                // With keyBytes null the first byte is last - (second + 4) instead. Only a
                // one-byte name can then complete, since a second byte dereferences the null array
                // and throws NullPointerException.
                if (source == null) {
                    value = -index + last
                    position = -1
                }
                while (true) {
                    position++
                    index++
                    buffer[position] = value.toByte()
                    // Each value is truncated to its low 8 bits when stored, and ISO-8859-1 maps
                    // every byte to exactly one char, so the string has size characters.
                    if (position == last) {
                        out[0] = String(buffer, Charsets.ISO_8859_1)
                        return
                    }
                    value = -source!![index] + value
                }
            }

            @JvmStatic
            fun resetTables() {
                // Replaces keyBytes and seed outright. Lookups already cached in
                // ResourceLoader.methodCache skip nameOf, so only uncached ones see new values.
                keyBytes = byteArrayOf()
                seed = 3
            }
        }
    }
}
