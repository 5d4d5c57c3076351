/*
 * Declares the Room database for the Sds DAO and hands out one lazily built instance whose file
 * name is decoded at runtime. getDatabase returns the cached INSTANCE if it is set, and otherwise
 * builds the database under a lock using the name produced by decodeText. The companion's counter
 * and state fields are updated modulo 128 along these paths, and the parity of each new value
 * decides whether a call goes on or throws NullPointerException. decodeText maps its characters
 * through reflectively loaded static methods cached in ResourceLoader.methodCache, and decodeChars
 * rebuilds the names of those methods from lookupBytes.
 */
package com.selbevia.origo.api.sds.internal

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.room.Room
import androidx.room.RoomDatabase
import com.d.cipher.Pair2
import app.reflect.ResourceLoader
import java.lang.reflect.Method

abstract class OrigoSdsDatabase : RoomDatabase() {

    /**
     * Room generates the implementation of this DAO accessor.
     */
    abstract fun getSdsDao(): OrigoSdsDao

    companion object {
        var flowCounter = 0

        @Volatile
        var INSTANCE: OrigoSdsDatabase? = null

        var flowState = 1

        var lookupBytes: ByteArray? = null

        init {
            initLookup()
        }

        var decodeCounter = 0
        var decodeState = 1
        var decodeKey = -1833118060
        var fallbackAllowed = true
        var charTable: CharArray? = charArrayOf()
        var useTable = true

        init {
            val current = flowCounter
            // (a or b) shl 1 minus (a xor b) equals a + b, and adding the two parts of sum then
            // subtracts 1, so next is flowCounter + 109. At class load flowCounter is 0, which
            // gives 109: that value is odd, so the branch is skipped and flowState becomes 109.
            val sum = ((current or 0x6e) shl 1) - (current xor 0x6e)
            val next = (sum and 0.inv()) + (sum or -1)
            flowState = next % 128
            if (next % 2 == 0) {
                25 / 0
            }
        }

        fun getDatabase(context: Context): OrigoSdsDatabase {
            val state = flowState
            // This reduces to state + 0x65. From flowState 109 that is 210, so flowCounter becomes
            // 82, and because 210 is even nothing is thrown.
            val step = (((state xor 0x65) or (state and 0x65)) shl 1) -
                ((state.inv() and 0x65) or (state and 0x65.inv()))
            flowCounter = step % 128
            if (step % 2 != 0) throw NullPointerException()

            val existing = INSTANCE
            // An already built instance is returned without taking the lock.
            if (existing != null) return existing

            return synchronized(this) {
                // The application context is used so that the singleton does not keep a possibly
                // shorter-lived caller context.
                val applicationContext = context.applicationContext
                // resolveSize with an UNSPECIFIED spec of 0 returns the size, 0, so decodeText
                // receives 127.
                val nameOffset = View.resolveSize(0, 0) + 127
                val name = arrayOfNulls<Any>(1)
                decodeText(nameOffset, name)
                val database = Room.databaseBuilder(
                    applicationContext,
                    OrigoSdsDatabase::class.java,
                    (name[0] as String).intern()
                ).build()
                val current = flowState
                val masked = current and 0x55
                // This reduces to (current and 0x55) + (current or 0x55), which is current + 85.
                // From 109 that gives 194, so flowCounter becomes 66, and because 194 is even the
                // check below passes.
                val next = masked - (-(-((current xor 0x55) or masked))).inv() - 1
                flowCounter = next % 128
                val even = if (next % 2 == 0) 1 else 0
                // INSTANCE is stored before the parity check, so the built database stays cached
                // even if that check throws.
                INSTANCE = database
                if (even != 1) throw NullPointerException()
                database
            }
        }

        fun decodeText(charCount: Int, result: Array<Any?>) {
            // With the initial decodeState of 1 the step is 116, which is even, so the decoding
            // branch runs and decodeCounter becomes 116. An odd step skips straight to the throw
            // at the end.
            val step = decodeState + 115
            decodeCounter = step % 128
            if (step % 2 == 0) {
                val bytes = "".toByteArray(Charsets.ISO_8859_1)
                val pair = Pair2()
                var table = charTable
                // Each table char is mapped through a reflected int-to-char method, but only the
                // local copy is replaced and charTable keeps its original contents.
                if (table != null) {
                    val length = table.size
                    val decoded = CharArray(length)
                    for (index in 0 until length) {
                        val ch = table[index]
                        val value = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[947494422]
                            if (method == null) {
                                val decoderClass = ResourceLoader.loadClass(
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 86,
                                    18 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(second.toInt(), first.toShort(), (second + 1).toByte().toShort(), name)
                                method = decoderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[947494422] = method
                            }
                            (method as Method).invoke(null, ch.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    table = decoded
                }

                val key = decodeKey
                // The shift is taken from a reflected int-to-int method applied to decodeKey and
                // is later subtracted from every output char.
                val shift = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1596037560]
                    if (method == null) {
                        val decoderClass = ResourceLoader.loadClass(
                            1026 - View.MeasureSpec.getSize(0),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 20,
                            (TextUtils.getCapsMode("", 0, 0) + 4204).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(second.toInt(), first.toShort(), second.toShort(), name)
                        method = decoderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1596037560] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // pair.first holds the length and pair.second the output index. The loop never
                // advances pair.second itself and relies on the reflected call below.
                if (useTable) {
                    pair.first = bytes.size
                    val chars = CharArray(bytes.size)
                    pair.second = 0
                    while (true) {
                        val index = pair.second
                        var end = pair.first
                        if (index >= end) {
                            result[0] = String(chars)
                            return
                        }
                        val counterStep = decodeCounter + 45
                        decodeState = counterStep % 128
                        end--
                        chars[index] = (table!![bytes[end - index] + charCount].code - shift).toChar()
                        try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[1832922137]
                            if (method == null) {
                                val classOffset = TextUtils.lastIndexOf("", '0', 0) + 714
                                val nameLength = TextUtils.lastIndexOf("", '0') + 20
                                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                val decoderClass = ResourceLoader.loadClass(
                                    classOffset,
                                    nameLength,
                                    ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 17964).toChar()
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(second.toInt(), first.toShort(), (second + 2).toByte().toShort(), name)
                                method = decoderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1832922137] = method
                            }
                            (method as Method).invoke(null, pair, pair)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }

                // Every route past the table branch ends in NullPointerException.
                if (!fallbackAllowed) {
                    throw NullPointerException()
                }
                val counterStep = decodeCounter + 21
                decodeState = counterStep % 128
                if (counterStep % 2 != 0) {
                    throw NullPointerException()
                }
                throw NullPointerException()
            }
            "".toByteArray(Charsets.ISO_8859_1)
            throw NullPointerException()
        }

        fun decodeChars(moduleId: Int, methodIndex: Short, contextId: Short, result: Array<Any?>) {
            // Every caller passes moduleId 0, so the buffer is one byte long, lastIndex is 0, and
            // the loop returns on its first pass. Callers differ only in contextId, which sets
            // that byte.
            val length = 1 - moduleId * 2
            var current = 115 - contextId
            val table = lookupBytes
            var position = methodIndex + 4
            val bytes = ByteArray(length)
            val lastIndex = length - 1
            var index = 0
            if (table == null) {
                current = position + -lastIndex
            }
            while (true) {
                position++
                bytes[index] = current.toByte()
                if (index == lastIndex) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // For longer names each later byte is the running value minus the next table
                // entry, with the cursor starting at methodIndex+5.
                val delta = table!![position]
                index++
                current += -delta
            }
        }

        fun initLookup() {
            // The companion init calls this before any decode runs, so lookupBytes is never null
            // when read.
            lookupBytes = byteArrayOf()
        }
    }
}
