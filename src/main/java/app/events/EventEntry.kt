/*
 * Builds a statistics event whose single entry pairs a key string, assembled from packed integer
 * tables, with the caller's argument. The companion initializer fills keyBytes and keyWords, which
 * buildEntries needs before the superclass constructor receives its result. buildEntries turns the
 * key words into round keys through a reflectively loaded static method. It then runs
 * Feistel-style passes over four input words, each round mixing through SboxState.sboxRound and a
 * second reflective method, and writes the output halves into a char buffer. Every reflective
 * method is looked up once, named by decodeName, and kept in ResourceLoader.methodCache under a
 * fixed integer key.
 */
package app.events

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.reflect.ResourceLoader
import com.d.cipher.SboxState
import com.selbevia.origo.statistics.AbstractStatisticsEvent
import com.selbevia.origo.statistics.StatisticsEvent
import java.lang.reflect.Method
import java.util.AbstractMap

/**
 * The event type is fixed and only the entry varies with arg; buildEntries runs inside the
 * superclass constructor call, so it can rely only on companion state, not instance fields.
 */
class EventEntry(arg: String) : AbstractStatisticsEvent(
    StatisticsEvent.EventType.IP_INVALID_DATE_TIME_DETECTED,
    *buildEntries(arg)
) {
    companion object {
        /**
         * Starts at 0, and the modulo updates in buildEntries keep it within 0..127.
         */
        @JvmField
        var `cursor`: Int = 0
        /**
         * Byte table that decodeName reads, and whose size supplies the seed for the mixer's name;
         * it must be set before buildEntries runs.
         */
        @JvmField
        var `keyBytes`: ByteArray? = null
        /**
         * Eighteen words turned into round keys; buildEntries fails its null assertion if this is
         * still null.
         */
        @JvmField
        var `keyWords`: IntArray? = null
        /**
         * Starts at 1, so the key lambda first sets cursor to (1 + 23) % 128 = 24, and the value
         * pass later sets cursorBase to (cursor + 47) % 128.
         */
        @JvmField
        var `cursorBase`: Int = 1
        /**
         * Runs once when the companion is first loaded, filling keyBytes and keyWords before any
         * EventEntry can be constructed.
         */
        init {
            initKeyBytes()
            `cursor` = 0
            `cursorBase` = 1
            initKeyWords()
            ViewConfiguration.getMaximumFlingVelocity()
        }

        @JvmStatic
        fun `initKeyWords`() {
            // Holds 18 entries, which the block loop needs: value[0..15] for the sixteen rounds
            // and value[16] and value[17] for the final XOR.
            `keyWords` = intArrayOf(1956277412, 423458765, 606551402, -1466994152, 2114897604, -1306878719, 253398456,
                1626711319, -1593468030, -933099918, 1911325100, 1660340397, -95328983, -877789672, 945251860,
                1528337108, 1546449128, 1483270844)
        }

        @JvmStatic
        fun `initKeyBytes`() {
            `keyBytes` = byteArrayOf(25, 34, 87, -84)
        }

        /**
         * Builds a name from the byte table and stores it in [result] at index 0.
         */
        @JvmStatic
        fun `decodeName`(`seed`: Byte, `offset`: Int, `count`: Byte, `result`: Array<Any?>) {
            // size is count * 2 + 1, so count 2 gives a five-byte name; every caller here passes
            // count 0, so the loop returns after the first byte without reading the table.
            var `index` = 3 - `offset` * 3
            var `current` = 121 - `seed`
            val `size` = `count` * 2 + 1
            val `table` = `keyBytes`
            val `bytes` = ByteArray(`size`)
            var `position` = 0
            if (`table` == null) {
                `current` = `index` + `size`
            }
            // Each later byte is the previous byte plus the next table entry, a running sum over
            // keyBytes; ISO-8859-1 maps each byte value 0..255 to exactly one char.
            while (true) {
                `bytes`[`position`] = `current`.toByte()
                `position`++
                `index`++
                if (`position` == `size`) {
                    `result`[0] = String(`bytes`, Charsets.ISO_8859_1)
                    return
                }
                `current` = `table`!![`index`] + `current`
            }
        }

        /**
         * Returns a one-element array because the superclass takes its entries as a vararg; the
         * entry's key is built here and its value is arg unchanged.
         */
        private fun `buildEntries`(arg: String): Array<Map.Entry<String, String>?> {
            val `result` = arrayOfNulls<Map.Entry<String, String>>(1)
            // Cipher input: each pass reads inputWords[right] and inputWords[right + 1] as one
            // 64-bit block.
            val `inputWords` = intArrayOf(-1266441743, 1822704961, -2098733951, 1585214262)
            // Evaluates to 7 when getAbsoluteGravity returns 0 for gravity 0, so the key string
            // takes 7 of raw's 8 chars.
            val `length` = Gravity.getAbsoluteGravity(0, 0) + 7
            // Carries the block halves in left and rounds and the block index in right, and is
            // passed to the reflective methods that mix it and advance it.
            val `state` = SboxState()
            val `chunk` = CharArray(4)
            val `raw` = CharArray(8)
            // Each key word goes through the reflective int-to-int method; this result sets the
            // length that value copies.
            val `key` =
                    (
                    keyWords
                    )?.let { `words` ->
                        IntArray(`words`.size) { `index` ->
                            `cursor` = (`cursorBase` + 23) % 128
                            try {
                                val `args` = arrayOf<Any?>(`words`[`index`])
                                val `cache` = ResourceLoader.methodCache
                                // The Method is resolved once and then served from methodCache
                                // under this key; the value lambda uses the same key, so whichever
                                // runs first fills it.
                                var `method` = `cache`.get(-1377888255)
                                if (`method` == null) {
                                    val `fraction` = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val `nanos` = SystemClock.elapsedRealtimeNanos()
                                    val `cls` = ResourceLoader.loadClass(
                                        (if (`fraction` > 0.0f) 1 else if (`fraction` == 0.0f) 0 else -1) + 892,
                                        20 - (if (`nanos` < 0L) -1 else if (`nanos` == 0L) 0 else 1),
                                        (26243 - TextUtils.getOffsetBefore("", 0)).toChar()
                                    ) as Class<*>
                                    val `seed`: Byte = 3
                                    val `offset` = (`seed` - 3).toByte()
                                    val `name` = arrayOfNulls<Any>(1)
                                    decodeName(`seed`, `offset`.toInt(), `offset`, `name`)
                                    // Looks up a public method taking a primitive int; invoking it
                                    // with a null receiver requires it to be static.
                                    `method` = `cls`.getMethod(`name`[0] as String, Int::class.javaPrimitiveType)
                                    `cache`.put(-1377888255, `method`)
                                }
                                (`method` as Method).invoke(null, *`args`) as Int
                            } catch (t: Throwable) {
                                // Method.invoke wraps the target's exception in
                                // InvocationTargetException, so any throwable with a cause is
                                // replaced by that cause, and one without a cause propagates as
                                // is.
                                val `cause` = t.cause
                                if (null == `cause`) {
                                    throw t
                                } else {
                                    throw `cause`
                                }
                            }
                        }
                    }!!
            // Built the same way as key into a temporary and then copied, so value holds the round
            // keys the block loop XORs in.
            val `value` = IntArray(`key`.size).apply {
                val `tmp` =
                    (
                    keyWords
                    )?.let { `words` ->
                        `cursor` = (`cursorBase` + 27) % 128
                        IntArray(`words`.size) { `index` ->
                            val `decoded` = try {
                                val `args` = arrayOf<Any?>(`words`[`index`])
                                val `cache` = ResourceLoader.methodCache
                                var `method` = `cache`.get(-1377888255)
                                if (`method` == null) {
                                    // These platform calls give the same class arguments as the
                                    // lookup in the key lambda, which matches the shared cache
                                    // key.
                                    val `first` = TextUtils.indexOf("", '0', 0, 0) + 893
                                    val `second` = 19 - KeyEvent.normalizeMetaState(0)
                                    val `minVolume` = AudioTrack.getMinVolume()
                                    val `cls` = ResourceLoader.loadClass(
                                        `first`,
                                        `second`,
                                        ((if (`minVolume` > 0.0f) 1 else if (`minVolume` == 0.0f) 0 else -1) + 26243).toChar()
                                    ) as Class<*>
                                    val `seed`: Byte = 3
                                    val `offset` = (`seed` - 3).toByte()
                                    val `name` = arrayOfNulls<Any>(1)
                                    decodeName(`seed`, `offset`.toInt(), `offset`, `name`)
                                    `method` = `cls`.getMethod(`name`[0] as String, Int::class.javaPrimitiveType)
                                    `cache`.put(-1377888255, `method`)
                                }
                                (`method` as Method).invoke(null, *`args`) as Int
                            } catch (t: Throwable) {
                                val `cause` = t.cause
                                if (null == `cause`) {
                                    throw t
                                } else {
                                    throw `cause`
                                }
                            }
                            // Runs after each word is transformed, deriving cursorBase from the
                            // cursor set when this lambda started.
                            `cursorBase` = (`cursor` + 47) % 128
                            `decoded`
                        }
                    }
                // Copies key.size words, which equals tmp.size because both arrays come from
                // keyWords.
                System.arraycopy(`tmp`, 0, this, 0, `key`.size)
            }
            // The block index starts at 0, and the loop ends once a pass leaves it at 4 or more.
            `state`.right = 0
            // The block index is advanced by the reflective call at the end of each pass.
            while (`state`.right < 4) {
                `cursorBase` = (`cursor` + 13) % 128
                var `block` = `state`.right
                // Each input int is split into high and low 16-bit chars and rejoined below, so
                // left equals inputWords[right] and rounds equals inputWords[right + 1].
                `chunk`[0] = (inputWords[`block`] shr 16).toChar()
                `chunk`[1] = inputWords[`block`].toChar()
                // right must be at most 2 here, or inputWords[block] and the writes into raw run
                // past the end.
                `block`++
                `chunk`[2] = (inputWords[`block`] shr 16).toChar()
                `chunk`[3] = inputWords[`block`].toChar()
                `state`.left = (`chunk`[0].code shl 16) + `chunk`[1].code
                `state`.rounds = (`chunk`[2].code shl 16) + `chunk`[3].code
                // Called before the rounds and again after them, so value goes through
                // reverseWords twice per pass.
                SboxState.reverseWords(`value`)
                // Each round XORs the left half with round key i, takes sboxRound of it, combines
                // the result through the reflective mixer, then swaps halves so the old right half
                // becomes left.
                for (i in 0..15) {
                    `state`.left = `state`.left xor `value`[i]
                    val `f` =
                            SboxState.sboxRound(`state`.left)
                    // The mixer receives state three times plus the sbox output and returns the
                    // new right half; it is cached under its own key.
                    val `mixed` = try {
                        val `args` = arrayOf<Any?>(`state`, `f`, `state`, `state`)
                        val `cache` = ResourceLoader.methodCache
                        var `method` = `cache`.get(-2061445437)
                        if (`method` == null) {
                            val `gravity` = Gravity.getAbsoluteGravity(0, 0) + 211
                            val `pointLength` = PointF.length(0.0f, 0.0f)
                            val `cls` = ResourceLoader.loadClass(
                                `gravity`,
                                25 - (if (`pointLength` > 0.0f) 1 else if (`pointLength` == 0.0f) 0 else -1),
                                (Color.rgb(0, 0, 0) + 16816980).toChar()
                            ) as Class<*>
                            // keyBytes has 4 entries, so seed is 4 and offset and count are 0,
                            // again giving a one-char name; this throws if keyBytes is null.
                            val `seed` = keyBytes!!.size.toByte()
                            val `offset` = (`seed` - 4).toByte()
                            val `name` = arrayOfNulls<Any>(1)
                            decodeName(`seed`, `offset`.toInt(), `offset`, `name`)
                            `method` = `cls`.getMethod(
                                `name`[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            `cache`.put(-2061445437, `method`)
                        }
                        (`method` as Method).invoke(null, *`args`) as Int
                    } catch (t: Throwable) {
                        val `cause` = t.cause
                        if (null == `cause`) {
                            throw t
                        } else {
                            throw `cause`
                        }
                    }
                    `state`.left = `state`.rounds
                    `state`.rounds = `mixed`
                }
                // Undoes the last swap and XORs in value[16] and value[17], so value must hold at
                // least 18 words.
                val `oldLeft` = `state`.left
                val `oldRounds` = `state`.rounds
                `state`.rounds = `oldLeft` xor `value`[16]
                `state`.left = `oldRounds` xor `value`[17]
                // Splits the two output words back into four 16-bit chars, high half first.
                `chunk`.set(0, (`state`.left ushr 16).toChar())
                `chunk`.set(1, `state`.left.toChar())
                `chunk`.set(2, (`state`.rounds ushr 16).toChar())
                `chunk`.set(3, `state`.rounds.toChar())
                SboxState.reverseWords(`value`)
                // A pass with right r fills raw[2r..2r+3]; with right 0 that is raw[0..3], and
                // raw's 8 chars allow r up to 2.
                `raw`.set(`state`.right * 2, `chunk`[0])
                `raw`.set(`state`.right * 2 + 1, `chunk`[1])
                `raw`.set(`state`.right * 2 + 2, `chunk`[2])
                `raw`.set(`state`.right * 2 + 3, `chunk`[3])
                // Runs after raw is written, so those writes use this pass's right before the call
                // moves it on; without it the while loop would not end.
                try {
                    val `args` = arrayOf<Any?>(`state`, `state`)
                    val `cache` = ResourceLoader.methodCache
                    var `method` = `cache`.get(1576711864)
                    if (`method` == null) {
                        val `cls` = ResourceLoader.loadClass(
                            751 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            18 - MotionEvent.axisFromString(""),
                            (47902 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        // seed 0 with offset and count 0 yields a one-char name for a method
                        // taking two objects.
                        val `seed`: Byte = 0
                        val `offset` = `seed`
                        val `name` = arrayOfNulls<Any>(1)
                        decodeName(`seed`, `offset`.toInt(), `offset`, `name`)
                        `method` = `cls`.getMethod(`name`[0] as String, Any::class.java, Any::class.java)
                        `cache`.put(1576711864, `method`)
                    }
                    (`method` as Method).invoke(null, *`args`)
                } catch (t: Throwable) {
                    val `cause` = t.cause
                    if (null == `cause`) {
                        throw t
                    } else {
                        throw `cause`
                    }
                }
            }
            // SimpleEntry keeps the key and arg as given, and interning makes equal keys share one
            // String instance.
            `result`[0] = AbstractMap.SimpleEntry(
                String(`raw`, 0, `length`).intern(),
                arg
            )
            return `result`
        }
    }
}
