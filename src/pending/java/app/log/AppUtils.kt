package app.log

import android.content.Context
import android.content.pm.PackageItemInfo
import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration


import api.CharArrays

import text.MessageBuilder

import app.reflect.ResourceLoader

import app.logging.LoggerFactoryProvider

import com.d.cipher.Header
import com.d.cipher.Pair2

import java.io.File
import java.lang.reflect.Method
import java.util.Locale

import org.slf4j.ILoggerFactory
import org.slf4j.Logger

object AppUtils {

    /* =====================================================================
     * Table / data initialisation
     * ===================================================================== */
    @JvmField var enabled = false
    @JvmField var ready   = false
    @JvmField var mask      = 0
    // Rolling counters, updated on almost every call
    @JvmField var state = 0
    @JvmField var index = 1
    @JvmField var position = 1
    @JvmField var offset = 0
    @JvmField var key       = 0
    @JvmField var chars   : CharArray? = null
    @JvmField var data    : ByteArray? = null
    @JvmField var buffer    : CharArray? = null

    init {
        initData()
        initTables()
    }

    @JvmField
    val log: Logger = run {
        val factory: ILoggerFactory = LoggerFactoryProvider.getLoggerFactory()
        val nameHolder = arrayOfNulls<Any>(1)
        decode(false, "", intArrayOf(), nameHolder)
        (factory as CachingLoggerFactory).getLogger((nameHolder[0] as String).intern())
    }

    init {
        val counter = state + 85
        index = counter % 128
        if (counter % 2 == 0) throw NullPointerException()
    }

    @JvmStatic
    fun initData() { data = ByteArray(0); mask = 109 }

    @JvmStatic
    fun initTables() {
        key       = -1833118001
        ready     = true
        chars   = CharArray(0)
        enabled    = true
        buffer    = CharArray(0)
    }

    /** Returns [s], or a decoded default string when [s] is null. */
    @JvmStatic
    fun internString(s: String?): String {
        var current = state
        val counter = current + 9
        index = counter % 128
        if (counter % 2 != 0) {
            if (s == null) {
                val holder = arrayOfNulls<Any>(1)
                decodeString(Color.rgb(0, 0, 0) + 16777343, "", holder)
                return (holder[0] as String).intern()
            }
            current += 49
            index = current % 128
            if (current % 2 == 0) {
                val zeroDivision = 39 / 0
                return s
            }
            return s
        }
        throw NullPointerException()
    }

    /* =====================================================================
     * Public API
     * ===================================================================== */

    /**
     * Returns the application label shown in the launcher.
     * Prefers the resource-based label; falls back to the non-localized label,
     * and to a decoded default string when that is empty.
     */
    @JvmStatic
    fun getAppLabel(ctx: Context): String {
        val counter = state + 89
        index = counter % 128
        val applicationInfo: PackageItemInfo
        if (counter % 2 == 0) {
            applicationInfo = ctx.applicationInfo
            val resId = applicationInfo.labelRes
            val zeroDivision = 62 / 0
            if (resId > 0) return ctx.getString(resId)
        } else {
            applicationInfo = ctx.applicationInfo
            val resId = applicationInfo.labelRes
            if (resId > 0) return ctx.getString(resId)
        }
        if (TextUtils.isEmpty(applicationInfo.nonLocalizedLabel)) {
            val holder = arrayOfNulls<Any>(1)
            decodeString(127 - View.resolveSize(0, 0), "", holder)
            return (holder[0] as String).intern()
        }
        val next = state + 75
        index = next % 128
        return applicationInfo.nonLocalizedLabel.toString()
    }

    /** Deletes the direct children of [dir] and logs the result of each deletion. */
    @JvmStatic
    fun deleteChildren(dir: File) {
        val counter = index + 11
        state = counter % 128
        if (!dir.exists() || !dir.isDirectory) return
        val files: Array<File> = dir.listFiles()
        for (child in files) {
            val next = index + 13
            state = next % 128
            val deleted = child.delete()
            val holder = arrayOfNulls<Any>(1)
            decode(true, "", intArrayOf(), holder)
            log.debug((holder[0] as String).intern(), deleted)
            val after = state + 11
            index = after % 128
        }
    }

    /**
     * Deletes [file] when it exists and is not a regular file, and throws
     * [IllegalStateException] with its path when that deletion fails.
     */
    @JvmStatic
    fun deleteOrThrow(file: File) {
        val counter = index + 73
        state = counter % 128
        val done: Boolean
        if (file.exists() && !file.isFile) {
            val next = state + 85
            index = next % 128
            if (!file.delete()) {
                val after = index + 27
                state = after % 128
                done = false
            } else {
                done = true
            }
        } else {
            done = true
        }
        if (done) return
        val absolutePath = file.absolutePath
        val builder = StringBuilder(74)
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString((ViewConfiguration.getEdgeSlop() shr 16) + 127, "", prefixHolder)
        builder.append(prefixHolder[0] as String).append(absolutePath)
        val suffixHolder = arrayOfNulls<Any>(1)
        decode(true, "", intArrayOf(), suffixHolder)
        val message = MessageBuilder.build(suffixHolder[0] as String, builder)
        throw IllegalStateException(message.toString())
    }

    /**
     * Makes sure [parent] is a directory: an existing directory is kept, a file in
     * its place is deleted first. Returns `true` when the directory is ready.
     */
    @JvmStatic
    fun ensureDirectory(parent: File): Boolean {
        if (parent.exists()) {
            if (parent.isDirectory) {
                val counter = state + 87
                index = counter % 128
                return true
            }
            if (!parent.delete()) {
                val counter = index + 109
                state = counter % 128
                return false
            }
        }
        val mkdir = parent.mkdir()
        val counter = index + 99
        state = counter % 128
        return mkdir
    }

    /**
     * Passes [message] (or a decoded default when null) through [StringFormatter]
     * and, when [args] are given, formats the result with [Locale.ENGLISH].
     */
    @JvmStatic
    fun formatMessage(message: String?, vararg args: Any): String {
        val counter = index + 59
        state = counter % 128
        var raw = message
        if (raw == null) {
            val holder = arrayOfNulls<Any>(1)
            decodeString(View.MeasureSpec.makeMeasureSpec(0, 0) + 127, "", holder)
            raw = (holder[0] as String).intern()
            val next = index + 21
            state = next % 128
        }
        val firstHolder = arrayOfNulls<Any>(1)
        decode(false, "", intArrayOf(), firstHolder)
        val secondHolder = arrayOfNulls<Any>(1)
        decode(true, "", intArrayOf(), secondHolder)
        val formatted = raw.replace(
            (firstHolder[0] as String).intern(), (secondHolder[0] as String).intern()
        )
        if (args.isNotEmpty()) {
            return String.format(Locale.ENGLISH, formatted, *args)
        }
        val after = index + 125
        state = after % 128
        return formatted
    }

    /* =====================================================================
     * String decoders
     * ===================================================================== */

    /**
     * Decodes a string from [buffer]: [lengths] holds start, count, subtracted
     * value and rotation; [input] selects the transform for each char.
     */
    @Suppress("LocalVariableName", "UNUSED_PARAMETER")
    @JvmStatic
    fun decode(
        reverse: Boolean,
        input: String,
        lengths: IntArray,
        result: Array<Any?>
    ) {
        val bytes = (input as java.lang.String).getBytes("")
        val pair  = Pair2()
        val start = lengths[0]
        val count = lengths[1]
        val sel   = lengths[2]
        val step  = lengths[3]
        var table = buffer
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (i in 0 until length) {
                val ch = table[i]
                // Each table char goes through a reflectively resolved, cached method
                val charValue = try {
                    val args = arrayOf<Any?>(ch.code)
                    val cache = ResourceLoader.methodCache
                    var method = cache[1383571807]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val classId = 422 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val nameLength = TextUtils.lastIndexOf("", '0', 0, 0) + 20
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val loaded = ResourceLoader.loadClass(
                            classId, nameLength,
                            ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 59240).toChar()
                        ) as Class<*>
                        val b1: Byte = -1
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeChars((b1 + 1).toByte().toInt(), 17.toShort(), b1.toShort(), nameHolder)
                        method = loaded.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        cache[1383571807] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = charValue
            }
            table = decoded
        }

        var buf = CharArray(count)
        System.arraycopy(table, start, buf, 0, count)

        if (bytes != null) {
            val iterout = CharArray(count)
            pair.index = 0
            var previous = '\u0000'
            while (true) {
                val current = pair.index
                if (current >= count) break
                val counter = offset + 9
                position = counter % 128
                val selected = if (counter % 2 == 0) bytes[current].toInt() == 0 else bytes[current].toInt() == 1
                val charValue = if (selected) {
                    try {
                        val args = arrayOf<Any?>(buf[current].code, previous.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[140772692]
                        if (method == null) {
                            val classId = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 104
                            val nameLength = (android.os.Process.myPid() shr 22) + 19
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val loaded = ResourceLoader.loadClass(
                                classId, nameLength,
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val b1 = (mask and 0x1f).toByte()
                            val b2: Byte = -1
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeChars((b2 + 1).toByte().toInt(), b1.toShort(), b2.toShort(), nameHolder)
                            method = loaded.getMethod(
                                nameHolder[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[140772692] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    try {
                        val args = arrayOf<Any?>(buf[current].code, previous.code)
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1188699739]
                        if (method == null) {
                            val classId = Color.argb(0, 0, 0, 0) + 211
                            val nameLength = 25 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val loaded = ResourceLoader.loadClass(
                                classId, nameLength,
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 39763).toChar()
                            ) as Class<*>
                            val b1: Byte = -1
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeChars((b1 + 1).toByte().toInt(), 11.toShort(), b1.toShort(), nameHolder)
                            method = loaded.getMethod(
                                nameHolder[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[-1188699739] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                iterout[current] = charValue
                previous = iterout[pair.index]
                // Advances pair.index
                try {
                    val args = arrayOf<Any?>(pair, pair)
                    val cache = ResourceLoader.methodCache
                    var method = cache[33837334]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            TextUtils.indexOf("", "", 0) + 159,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 26,
                            (-1 - MotionEvent.axisFromString("")).toChar()
                        ) as Class<*>
                        val b1 = (mask and 0x1e).toByte()
                        val b2: Byte = -1
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeChars((b2 + 1).toByte().toInt(), b1.toShort(), b2.toShort(), nameHolder)
                        method = loaded.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache[33837334] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            buf = iterout
        }

        if (step > 0) {
            val counter = position + 77
            offset = counter % 128
            if (counter % 2 != 0) {
                val copy = CharArray(count)
                System.arraycopy(buf, 0, copy, 0, count)
                System.arraycopy(copy, 1, buf, count % step, step)
                System.arraycopy(copy, step, buf, 1, count - step)
            } else {
                val copy = CharArray(count)
                CharArrays.copyChars(buf, 0, copy, 0, count, count, step, copy, 0, buf, step, copy, step, buf, 0)
            }
        }

        if (reverse) {
            val counter = offset + 105
            position = counter % 128
            val inverted = CharArray(count)
            var j = 0
            while (true) {
                pair.index = j
                if (j >= count) break
                val next = position + 77
                offset = next % 128
                inverted[j] = buf[count - j - 1]
                j++
            }
            buf = inverted
        }

        if (sel > 0) {
            var j = 0
            while (true) {
                pair.index = j
                if (j >= count) break
                buf[j] = (buf[j].code - lengths[2]).toChar()
                j++
            }
        }

        result[0] = String(buf)
    }

    /**
     * Decodes a string from [chars]: each byte of [input], read from the end,
     * indexes the table at [shift] and the result is reduced by a key-derived value.
     */
    @Suppress("LocalVariableName", "UNUSED_PARAMETER")
    @JvmStatic
    fun decodeString(
        shift: Int,
        input: String,
        result: Array<Any?>
    ) {
        val counter = offset + 41
        position = counter % 128
        if (counter % 2 == 0) {
            val zeroDivision = 40 / 0
        }

        val bytes = (input as java.lang.String).getBytes("")
        val header = Header()
        var table = chars
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (i in 0 until length) {
                val ch = table[i]
                val charValue = try {
                    val args = arrayOf<Any?>(ch.code)
                    val cache = ResourceLoader.methodCache
                    var method = cache[947494422]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 86,
                            18 - (ViewConfiguration.getTouchSlop() shr 8),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val b1 = (mask and 3).toByte()
                        val b2 = (-b1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeChars((b2 + 1).toByte().toInt(), b1.toShort(), b2.toShort(), nameHolder)
                        method = loaded.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        cache[947494422] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = charValue
            }
            table = decoded
        }

        val keyValue = key
        // Value subtracted from every decoded char
        val intValue = try {
            val args = arrayOf<Any?>(keyValue)
            val cache = ResourceLoader.methodCache
            var method = cache[-1596037560]
            if (method == null) {
                val loaded = ResourceLoader.loadClass(
                    1026 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    20 - TextUtils.indexOf("", ""),
                    (4204 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                ) as Class<*>
                val b1: Byte = 0
                val b2 = (b1 - 1).toByte()
                val nameHolder = arrayOfNulls<Any>(1)
                decodeChars((b2 + 1).toByte().toInt(), b1.toShort(), b2.toShort(), nameHolder)
                method = loaded.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                cache[-1596037560] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (!enabled) {
            if (ready) throw NullPointerException()
            throw NullPointerException()
        }

        val next = position + 25
        offset = next % 128

        header.length = bytes.size
        val out = CharArray(header.length)
        header.index = 0
        while (true) {
            val current = header.index
            var count = header.length
            if (current >= count) break
            count--
            out[current] = (table!![bytes[count - current] + shift].code - intValue).toChar()
            // Advances header.index
            try {
                val args = arrayOf<Any?>(header, header)
                val cache = ResourceLoader.methodCache
                var method = cache[1832922137]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(
                        713 - Color.green(0),
                        TextUtils.getOffsetBefore("", 0) + 19,
                        (Color.alpha(0) + 17964).toChar()
                    ) as Class<*>
                    val b1: Byte = 2
                    val b2 = (b1 - 3).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeChars((b2 + 1).toByte().toInt(), b1.toShort(), b2.toShort(), nameHolder)
                    method = loaded.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache[1832922137] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        result[0] = String(out)
    }

    /** Builds a short name from running sums over [data]. */
    @Suppress("LocalVariableName", "UNUSED_PARAMETER")
    @JvmStatic
    fun decodeChars(
        lengthSeed: Int,
        valueSeed: Short,
        tableOffset: Short,
        result: Array<Any?>
    ) {
        var tablePos = tableOffset + 4
        val length = 1 - lengthSeed * 3
        val table = data
        var value = 115 - valueSeed
        val bytes = ByteArray(length)
        var pos = -1
        val last = length - 1
        if (table == null) {
            value = last + tablePos
            pos = -1
        }
        while (true) {
            pos++
            tablePos++
            bytes[pos] = value.toByte()
            if (pos == last) {
                // Each byte becomes the char with the same low byte
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![tablePos]
        }
    }
}
