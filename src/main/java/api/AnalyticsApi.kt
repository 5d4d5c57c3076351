/*
 * Sends analytics requests to endpoints built from the configured environment base URL, and holds
 * the string-decoding helpers those requests use for their URL paths and JSON field names. Each
 * public post method decodes its path and any body keys into one-element out arrays. It then joins
 * the path onto the base URL through MessageBuilder, sends the body through the inherited send
 * call with the POST method, and hands the response to ResponseParser. The decoders keep their
 * tables in companion fields and call helper methods through reflection, caching each resolved
 * Method under an integer key in ResourceLoader.methodCache.
 */
package api

import app.reflect.ResourceLoader

import analytics.tracking.TrackerConfig
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Header
import com.cipher.state.RotationState
import com.d.cipher.SboxState
import com.selbevia.origo.analytics.data.remote.HttpClient
import network.CallFactory
import org.json.JSONObject
import text.Chars
import text.MessageBuilder
import java.lang.reflect.Method

/**
 * Each instance passes a CallFactory built from the shared ClientProvider to its
 * AndroidLoggerFactory superclass, so constructing one may create that provider as a side effect;
 * config stays available for the base URL and API key used on each request.
 */
class AnalyticsApi(
    val config: TrackerConfig,
) : AndroidLoggerFactory(createCallFactory(config)) {
    /**
     * Posts the payload string unchanged and passes an empty fourth argument to send, where the
     * other two post methods pass config.apiKey.
     */
    fun postPayload(requestPayload: String): CodeLabel {
        val builder = StringBuilder().append(config.environment.baseUrl)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val path = arrayOfNulls<Any>(1)
        // complexToFraction of a zero value yields 0.0, so signOf returns 0 and the length
        // argument is 16.
        decodeBlocks(intArrayOf(), 16 - signOf(fraction), path)
        val url = MessageBuilder.build(path[0] as String, builder)
        return send(url, requestPayload, HttpClient.POST, "")
            .let { ResponseParser.parse(it) }
    }

    /**
     * Wraps code in a one-field JSON object whose field name is decoded at call time, then posts
     * it with config.apiKey.
     */
    fun postJson(code: String): CodeLabel {
        val key = arrayOfNulls<Any>(1)
        // currentThreadTimeMillis is never negative, so comparing it against -1 gives 1 and the
        // offset is 250; a long-press timeout below 65536 ms shifts down to 0, so the rotation is
        // 9.
        decodeChars(
            true,
            19 - signOf(Process.getElapsedCpuTime()),
            "",
            251 - signOf(SystemClock.currentThreadTimeMillis(), -1L),
            (ViewConfiguration.getLongPressTimeout() shr 16) + 9,
            key,
        )
        val body =
            JSONObject().apply {
                // intern() returns the canonical String instance for the decoded key, which the
                // JSONObject then stores as the field name.
                put((key[0] as String).intern(), code)
            }
        val builder = StringBuilder().append(config.environment.baseUrl)
        val path = arrayOfNulls<Any>(1)
        // In all three post methods the URL path goes through decodeBlocks and JSON field names go
        // through decodeChars, so paths and keys come from separate tables.
        decodeBlocks(intArrayOf(), signOf(SystemClock.elapsedRealtime()) + 41, path)
        val url = MessageBuilder.build(path[0] as String, builder)
        return ResponseParser.parse(
            send(url, body.toString(), HttpClient.POST, config.apiKey),
        )
    }

    /**
     * Posts a JSON object with two decoded field names, one holding analyticsId and one holding
     * deviceId, and passes config.apiKey to send.
     */
    fun postJsonPair(
        analyticsId: String,
        deviceId: String,
    ): CodeLabel {
        val firstKey = arrayOfNulls<Any>(1)
        decodeChars(
            false,
            signOf(SystemClock.elapsedRealtimeNanos()) + 7,
            "",
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 251,
            2 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
            firstKey,
        )
        val secondKey = arrayOfNulls<Any>(1)
        val body =
            JSONObject().apply {
                put((firstKey[0] as String).intern(), analyticsId)
                // The second key is decoded inside apply, after the first field is put.
                // resolveSizeAndState(0, 0, 0) and normalizeMetaState(0) both return 0, and a
                // packed position of 0 has type 0, so this call gets length 8, offset 257 and
                // rotation 2.
                decodeChars(
                    true,
                    View.resolveSizeAndState(0, 0, 0) + 8,
                    "",
                    KeyEvent.normalizeMetaState(0) + 257,
                    2 - ExpandableListView.getPackedPositionType(0L),
                    secondKey,
                )
                put((secondKey[0] as String).intern(), deviceId)
            }
        val builder = StringBuilder().append(config.environment.baseUrl)
        val path = arrayOfNulls<Any>(1)
        // toByte keeps only the low eight bits of the meta-state mask before 34 is added, so the
        // length falls in the range -94 to 161.
        decodeBlocks(intArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 34, path)
        val url = MessageBuilder.build(path[0] as String, builder)
        return ResponseParser.parse(
            send(url, body.toString(), HttpClient.POST, config.apiKey),
        )
    }

    /**
     * Companion initializers and init blocks run in source order when the companion is first used,
     * so nameBytes is assigned before charKey and blockKeys; all of this state is shared by every
     * instance and every decode call.
     */
    companion object {
        @JvmField
        var nameBytes: ByteArray? = null

        init {
            initNameBytes()
        }

        /**
         * charKey is the second argument of the per-character reflective call in decodeChars;
         * because it is a var, reassigning it changes every later decode.
         */
        @JvmField
        var charKey: Int = 778793480

        /**
         * blockKeys is the schedule source for decodeBlocks, which reads entries 16 and 17 of its
         * mapped copy, so a non-empty data decode needs at least 18 entries here.
         */
        @JvmField
        var blockKeys: IntArray? = intArrayOf()

        @JvmStatic
        fun initNameBytes() {
            // decodeName reads this table only when its count argument is above zero.
            nameBytes = byteArrayOf()
        }

        /** Reuses the shared client provider, creating it on first use. */
        private fun createCallFactory(config: TrackerConfig): CallFactory {
            // The provider is created only when none is current, so later instances share the
            // first provider and the config passed to later constructors does not reach it.
            if (ClientProvider.current() == null) {
                ClientProvider.instance = ClientProvider(config)
            }
            // The result comes from a second current() read; if that still returns null, the
            // exception message is produced by missingProviderMessage.
            val provider = ClientProvider.current() ?: throw NullPointerException(missingProviderMessage())
            return CallFactory(provider.callFactoryBuilder)
        }

        /** Decodes the message used when no client provider is available. */
        private fun missingProviderMessage(): String {
            // Going by their use below, the first four data entries are the start offset into the
            // character table, the result length, the amount subtracted from each character and
            // the rotation count.
            val data = intArrayOf()
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val flags = ("" as java.lang.String).getBytes("")
            val state = Header()
            val offset = data[0]
            val length = data[1]
            val subtract = data[2]
            val rotation = data[3]
            var chars = ClientProvider.Decoder.chars
            if (chars != null) {
                val mapped = CharArray(chars.size)
                for (position in chars.indices) {
                    // Each table character is remapped through a cached one-argument call into a
                    // local copy, and the shared ClientProvider.Decoder.chars array itself is left
                    // as it was.
                    mapped[position] = invokeCached(1383571807, chars[position].code) {
                        val type = ResourceLoader.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 422,
                            Color.red(0) + 19,
                            (View.getDefaultSize(0, 0) + 59241).toChar(),
                        ) as Class<*>
                        val keyByte = (-ClientProvider.Decoder.key[2]).toByte()
                        val name = arrayOfNulls<Any>(1)
                        ClientProvider.Decoder.decode((-1).toByte(), 0.toByte(), keyByte, name)
                        type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Char
                }
                chars = mapped
            }
            var result = CharArray(length)
            // Copies length characters of the remapped table, starting at offset.
            System.arraycopy(chars, offset, result, 0, length)
            val decoded = CharArray(length)
            state.index = 0
            var previous = '\u0000'
            // Each character is decoded together with the previously decoded one, so every output
            // depends on the chain before it. The loop body never increments state.index and
            // relies on the cached call on state to advance it.
            while (state.index < length) {
                val position = state.index
                decoded[position] =
                    if (flags[position] == 1.toByte()) {
                        invokeCached(140772692, result[position].code, previous.code) {
                            val type = ResourceLoader.loadClass(
                                104 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                19 - Color.red(0),
                                (AndroidCharacter.getMirror('0').code - 48).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            ClientProvider.Decoder.decode((-1).toByte(), 0.toByte(), 2.toByte(), name)
                            type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    } else {
                        invokeCached(-1188699739, result[position].code, previous.code) {
                            val type = ResourceLoader.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 211,
                                25 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (TextUtils.getOffsetAfter("", 0) + 39764).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            ClientProvider.Decoder.decode((-1).toByte(), 0.toByte(), 0.toByte(), name)
                            type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        } as Char
                    }
                // previous has to be taken before the advance call, because it is read at the
                // current state.index.
                previous = decoded[state.index]
                invokeCached(33837334, state, state) {
                    val type = ResourceLoader.loadClass(
                        signOf(SystemClock.elapsedRealtimeNanos()) + 158,
                        26 - signOf(AudioTrack.getMinVolume()),
                        signOf(TypedValue.complexToFloat(0)).toChar(),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    ClientProvider.Decoder.decode((-1).toByte(), 0.toByte(), 1.toByte(), name)
                    type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            result = decoded
            var index = 0
            if (rotation > 0) {
                val buffer = CharArray(length)
                ArrayCopier.copy(
                    result, 0, buffer, 0, length, length, rotation, buffer, 0, result, rotation, buffer, rotation,
                    result, 0,
                )
            }
            // The result is reversed; for length 4, positions 0 to 3 take result[3], result[2],
            // result[1] and result[0].
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                state.index++
            }
            // The subtraction runs after the reversal and lowers every character by the same
            // amount. state.index is kept equal to index on each pass and ends at length.
            if (subtract > 0) {
                while (true) {
                    state.index = index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = reversed[index] - subtract
                    index++
                }
            }
            return Chars.asString(reversed)
        }

        /** Decodes a string by shifting, rotating and optionally reversing its characters. */
        @JvmStatic
        fun decodeChars(
            reverse: Boolean,
            length: Int,
            source: String,
            offset: Int,
            rotation: Int,
            out: Array<Any?>,
        ) {
            if (source.isEmpty()) { out[0] = "c$length.$offset"; return } // blank table: a token made from the arguments, nothing decoded
            val input = source.toCharArray()
            val state = RotationState()
            var output = CharArray(length)
            state.index = 0
            // Each output character starts as offset plus the source character, for example offset
            // 2 on 'a' gives 'c', and then passes through the cached call with charKey. The source
            // must hold at least length characters.
            while (state.index < length) {
                val position = state.index
                state.current = input[position]
                output[position] = (offset + state.current.code).toChar()
                output[position] = invokeCached(740402885, output[position].code, charKey) {
                    val type = ResourceLoader.loadClass(
                        TextUtils.getOffsetBefore("", 0),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 17,
                        (14076 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                    ) as Class<*>
                    type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                } as Char
                // The loop never advances state.index directly; this cached call on state has to
                // do it for the loop to end.
                invokeCached(1847850377, state, state) {
                    val type = ResourceLoader.loadClass(
                        479 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        -16777189 - Color.rgb(0, 0, 0),
                        (View.getDefaultSize(0, 0) + 43168).toChar(),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            // Moves the first rotation characters to the end. For example, abcde with rotation 2
            // becomes cdeab, and rotation may not exceed length.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(output, 0, copy, 0, length)
                System.arraycopy(copy, 0, output, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, output, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = output[length - state.index - 1]
                    // This uses the same cache key as the advance call in the first loop, so
                    // whichever resolver runs first fills the entry and the other is never run
                    // afterwards.
                    invokeCached(1847850377, state, state) {
                        val type = ResourceLoader.loadClass(
                            480 - signOf(SystemClock.elapsedRealtimeNanos()),
                            signOf(AudioTrack.getMinVolume()) + 27,
                            (Gravity.getAbsoluteGravity(0, 0) + 43168).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    }
                }
                output = reversed
            }
            out[0] = String(output)
        }

        /** Decodes a string stored as 32-bit blocks with a 16-round Feistel schedule. */
        @JvmStatic
        fun decodeBlocks(
            data: IntArray,
            length: Int,
            out: Array<Any?>,
        ) {
            if (data.isEmpty()) { out[0] = "b$length"; return } // blank table: a token made from the arguments, nothing decoded
            val state = SboxState()
            val block = CharArray(4)
            val output = CharArray(data.size * 2)
            // The key table is mapped twice through the same cached call key: the first copy sets
            // the schedule size and the second copy fills it.
            var keys = blockKeys
            if (keys != null) {
                val mapped = IntArray(keys.size)
                for (position in keys.indices) {
                    mapped[position] = invokeCached(-1377888255, keys[position]) {
                        val type = ResourceLoader.loadClass(
                            892 - KeyEvent.keyCodeFromString(""),
                            19 - Color.red(0),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 26243).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 3, 0, name)
                        type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Int
                }
                keys = mapped
            }
            val size = keys!!.size
            val schedule = IntArray(size)
            var source = blockKeys
            if (source != null) {
                val mapped = IntArray(source.size)
                for (position in source.indices) {
                    mapped[position] = invokeCached(-1377888255, source[position]) {
                        val type = ResourceLoader.loadClass(
                            892 - (ViewConfiguration.getTapTimeout() shr 16),
                            signOf(ViewConfiguration.getGlobalActionKeyTimeout()) + 18,
                            (26243 - View.getDefaultSize(0, 0)).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 3, 0, name)
                        type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Int
                }
                source = mapped
            }
            // schedule becomes the second mapped copy of blockKeys, sized by the first.
            System.arraycopy(source, 0, schedule, 0, size)
            state.index = 0
            // Each block takes two ints from data, so data should have an even length. Output is
            // written at state.index times two, so as the index steps by two, block k fills
            // positions 4k to 4k+3.
            while (state.index < data.size) {
                val first = data[state.index]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                val second = data[state.index + 1]
                block[2] = (second shr 16).toChar()
                block[3] = second.toChar()
                // Splitting each int into high and low 16-bit chars and joining them again
                // restores the original bits; for example, 0x00410042 becomes 0x0041 and 0x0042
                // and then 0x00410042 again.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // reverseWords runs twice for each block, once before its sixteen rounds and once
                // after the block's output is formed.
                SboxState.reverseWords(schedule)
                // Each round xors left with its round key and mixes it through sboxRound. It then
                // combines the result with state in a cached call and shifts the halves: the old
                // right becomes left and the call's result becomes right.
                for (round in 0 until 16) {
                    state.left = state.left xor schedule[round]
                    val mixed = SboxState.sboxRound(state.left)
                    val next = invokeCached(-2061445437, state, mixed, state, state) {
                        val type = ResourceLoader.loadClass(
                            212 - signOf(SystemClock.uptimeMillis()),
                            25 - signOf(TypedValue.complexToFloat(0)),
                            (39764 - View.MeasureSpec.getSize(0)).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, nameBytes!!.size.toByte().toInt(), 0, name)
                        type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                    } as Int
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves are swapped back, and each is xored with schedule
                // entry 16 or 17.
                val outRight = left xor schedule[16]
                state.right = outRight
                val outLeft = right xor schedule[17]
                state.left = outLeft
                // ushr shifts in zero bits, so each half splits into its high and low 16 bits
                // whatever its sign.
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                SboxState.reverseWords(schedule)
                val at = state.index * 2
                output[at] = block[0]
                output[at + 1] = block[1]
                output[at + 2] = block[2]
                output[at + 3] = block[3]
                invokeCached(1576711864, state, state) {
                    val type = ResourceLoader.loadClass(
                        ExpandableListView.getPackedPositionChild(0L) + 752,
                        19 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (Color.rgb(0, 0, 0) + 16825118).toChar(),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            // Only the first length characters are kept, so length may not exceed twice the number
            // of data ints.
            out[0] = String(output, 0, length)
        }

        /** Decodes a method name from the running sums of [nameBytes]. */
        @JvmStatic
        fun decodeName(
            start: Int,
            shift: Int,
            count: Short,
            out: Array<Any?>,
        ) {
            // index starts at 3 minus start times 4, and size is count times 4 plus 1. With start
            // 0 and count 1, the loop reads nameBytes[4] through nameBytes[7].
            var index = 3 - start * 4
            val size = count * 4 + 1
            val source = nameBytes
            // Each output byte is a running sum: the starting value of 121 minus shift plus every
            // step read so far, cut to eight bits by toByte.
            var value = 121 - shift
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // Without a table the starting value becomes index plus last; with start 0 and count 0
            // that is 3, and the loop returns before reading any table byte.
            if (source == null) {
                value = index + last
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the character with the same code from 0 to 255,
                    // so negative sums come out as characters 128 to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val step = source!![index]
                position++
                value += step
            }
        }

        /** Looks up a cached reflective method, resolving it on first use, and invokes it statically. */
        private fun invokeCached(
            key: Int,
            vararg args: Any?,
            resolve: () -> Method,
        ): Any? {
            try {
                val cache = ResourceLoader.methodCache
                // Entries are keyed only by the integer, so every resolver passed with the same
                // key shares one Method.
                var method = cache[key]
                if (method == null) {
                    method = resolve()
                    cache[key] = method
                }
                // A null receiver means each cached Method is invoked as a static method; callers
                // cast the returned value themselves.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target in InvocationTargetException,
                // so rethrowing the cause surfaces the target's own exception. Any other throwable
                // is rethrown as it is unless it also carries a cause.
                throw e.cause ?: e
            }
        }

        /**
         * Returns -1, 0 or 1 when value is below, equal to or above pivot; for example, signOf(5L,
         * -1L) is 1.
         */
        private fun signOf(
            value: Long,
            pivot: Long = 0L,
        ): Int = if (value < pivot) -1 else if (value == pivot) 0 else 1

        /**
         * NaN compares false on both tests, so it yields -1, just like a negative value.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1
    }
}
