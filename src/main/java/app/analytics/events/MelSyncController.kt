/*
 * Starts an analytics sync: it prepares SecurePrefs from the MEL database, clears prefixed keys,
 * queues an upload of what is stored, then picks between a profile fetch and a session fetch based
 * on two stored values. Results that carry an error are passed to the optional onResult callback,
 * and a missing network is reported through it as MEL_NETWORK_NOT_AVAILABLE. The names of the
 * stored entries come from the companion's decoders, which fill a one-slot array instead of
 * returning a value. Those decoders call helper methods found by reflection and cached by integer
 * id in ResourceLoader.methodCache, so each lookup runs only once per id.
 */
package app.analytics.events

import analytics.CoroutineEventTracker
import analytics.tracking.TrackerConfig
import android.content.Context
import app.crypto2.SecurePrefs
import app.functions.ResultCallback
import app.codec2.ValueHolder
import app.logging.ConnectivityChecker
import app.reflect.ResourceLoader
import com.d.cipher.Counter
import com.d.cipher.RoundState
import com.d.cipher.Token
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase
import com.selbevia.origo.analytics.decode.SyncManager
import com.selbevia.origo.analytics.error.MelErrorCode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import login.AuthRepository
import login.RegistrationRepository
import org.json.JSONObject
import status.ErrorStatus
import strings.StringMatcher
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext

/**
 * A CoroutineScope whose context is just the given dispatcher, so the launch in startSync runs on
 * baseContext. Flow collection runs instead on the scope that the shared event tracker provides.
 */
class MelSyncController(
    val context: Context,
    val config: TrackerConfig,
    val onResult: ResultCallback<ErrorStatus, Unit>?,
    private val baseContext: CoroutineDispatcher
) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = baseContext

    /**
     * Shared with the repository below. Its getScope() hosts every flow collected in startSync and
     * observeSession.
     */
    private val dispatchers = CoroutineEventTracker()
    /**
     * Gets the same callback as this controller, so upload errors and fetch errors reach one
     * listener.
     */
    val repository = SyncManager(
        context = context,
        config = config,
        dispatchers = dispatchers,
        onResult = onResult
    )
    /**
     * Set to true only when the session fetch yields a JSON result. It is never reset here.
     */
    var started = false
    private val sessionSource = AuthRepository(config)
    private val profileSource = RegistrationRepository(config)
    /**
     * A var, read at call time by each isOnline() check in startSync.
     */
    var networkChecker: ConnectivityChecker = ConnectivityChecker(context)

    fun startSync() {
        // Must come before every other SecurePrefs call, here and in observeSession, which relies
        // on startSync having run first.
        SecurePrefs.initialize(context, MelSdsDatabase.stringHelper.getDatabase(context))
        SecurePrefs.removeKeysWithPrefix()

        // Launched before the connectivity check, so the upload is queued even when the method
        // then reports that the network is unavailable.
        launch {
            repository.uploadBatch(SecurePrefs.count())
        }

        // Check network connectivity first
        if (networkChecker.isOnline()) {
            // Out-parameter slot, filled by decryptBlock at index 0. The same call in
            // observeSession supplies the key for the session id.
            val firstKey = arrayOfNulls<Any>(1)
            decryptBlock("", 16, firstKey)
            // intern() returns the pooled instance of the decoded key name; the stored value is
            // then tested with StringMatcher using case-insensitive=false.
            if (StringMatcher.matches(SecurePrefs.getString((firstKey[0] as String).intern()), "", false)) {
                val secondKey = arrayOfNulls<Any>(1)
                // Produces the key that observeSession uses for the session token, so both checks
                // look at the same two stored entries.
                decryptChunk(16, 33716.toChar(), 161, secondKey)
                if (StringMatcher.matches(SecurePrefs.getString((secondKey[0] as String).intern()), "", false)) {
                    // Taken only when both stored values pass the matcher. Only SourceHolder
                    // results are reported, and the return skips the session path.
                    profileSource.fetchProfile(config.apiKey)
                        .onEach { result ->
                            if (result is ValueHolder.SourceHolder) onResult?.invoke(result.error)
                        }.launchIn(dispatchers.getScope())
                    return
                }
            }
            // Connectivity is asked again after the prefs reads. If it has dropped in the
            // meantime, the error is reported instead of starting a session fetch.
            if (!networkChecker.isOnline()) {
                onResult?.let { callback ->
                    callback.invoke(
                        ErrorStatus(MelErrorCode.MEL_NETWORK_NOT_AVAILABLE.name, MelErrorCode.MEL_NETWORK_NOT_AVAILABLE.message)
                    )
                }
            } else {
                observeSession()
            }
            return
        }
        onResult?.let { callback ->
            callback.invoke(
                ErrorStatus(MelErrorCode.MEL_NETWORK_NOT_AVAILABLE.name, MelErrorCode.MEL_NETWORK_NOT_AVAILABLE.message)
            )
        }
    }

    /** Records one event (EventRecorder): stored in the MEL database, or sent at once while a session stands. */
    suspend fun trackEvent(name: String, params: Map<String, Any>?, includeDevice: Boolean) =
        EventRecorder(this, name, params, includeDevice)()

    /**
     * Fetches a session with the stored id and token. On a JSON result it stores one field of the
     * response under a decoded key name and queues another upload; any other error result goes to
     * onResult.
     */
    private fun observeSession() {
        val firstKey = arrayOfNulls<Any>(1)
        decryptBlock("", 16, firstKey)
        // A missing entry becomes an empty string through the elvis operator, so fetchSession
        // always gets non-null arguments.
        val sessionId = SecurePrefs.getString((firstKey[0] as String).intern()) ?: ""
        val secondKey = arrayOfNulls<Any>(1)
        decryptChunk(16, 33716.toChar(), 161, secondKey)
        val sessionToken = SecurePrefs.getString((secondKey[0] as String).intern()) ?: ""
        sessionSource.fetchSession(sessionId, sessionToken)
            .onEach { result ->
                if (result is ValueHolder.JsonHolder) {
                    started = true
                    val nameOut = arrayOfNulls<Any>(1)
                    // Decodes the SecurePrefs key under which the response field is saved.
                    decodeResultKey(22345.toChar(), "", "", 0, nameOut)
                    val name = (nameOut[0] as String).intern()
                    val json = result.data
                    val fieldOut = arrayOfNulls<Any>(1)
                    // Decodes the JSON field name. org.json's getString throws JSONException when
                    // the field is absent, and the exception then escapes the onEach block into
                    // the collecting scope.
                    decodeResultKey(46808.toChar(), "", "", -2122033122, fieldOut)
                    SecurePrefs.putString(name, json.getString((fieldOut[0] as String).intern()))
                    // A new IO scope, separate from this controller's scope and from the tracker's
                    // scope. The count is read inside it, after the putString above.
                    CoroutineScope(Dispatchers.IO).launch {
                        val count = SecurePrefs.count()
                        repository.uploadBatch(count)
                    }
                }
                else {
                    // Results that are neither JsonHolder nor SourceHolder are ignored.
                    if (result is ValueHolder.SourceHolder) onResult?.invoke(result.error)
                }

            }.launchIn(dispatchers.getScope())
    }

    /**
     * Tables and constants shared by every instance, since they sit on the companion.
     */
    companion object {
        @JvmField
        var opBase = 1
        @JvmField
        var opCounter = 0
        /**
         * Read by decodeKeyName. When it is null, the start value is derived differently and the
         * table is not read.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * The source chars for decryptChunk. An empty array makes it return a token without
         * decoding.
         */
        private var keyChars: CharArray = charArrayOf()
        private const val CHUNK_KEY = -7631194930893116482L
        private const val ROUND_KEY_A = '\u03b9'
        private const val ROUND_KEY_B = '\ue01f'
        private const val ROUND_KEY_C = '\u6e06'
        private const val ROUND_KEY_D = '\u9419'
        /**
         * Each ROUND_KEY char is xored with this mask and then cut to 16 bits to make a round
         * constant in decryptBlock.
         */
        private const val ROUND_MASK = 0x2c78b07c27c0edfaL

        /**
         * Byte table stepped through by decodeLambdaName; a null table changes how its start value
         * is derived.
         */
        private var lambdaKeyBytes: ByteArray? = byteArrayOf()
        private const val RESULT_INT_KEY = -405281843
        private const val RESULT_CHAR_KEY = '\u89ee'
        private const val RESULT_LONG_KEY = -8456772567366638643L

        // 0x8aa38227e7d7e3cd as a signed long
        private const val RESULT_MASK = -0x755c7dd818281c33L

        // Resolves a static method once through the shared cache and invokes it, unwrapping invocation failures.
        private fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            // The cache is keyed by the integer id, so call sites that share an id share one
            // Method and lookup runs only on a miss.
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // The receiver is null, so every cached method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException to its cause. An exception without a cause,
                // such as a lookup failure, is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Builds a method name from the key bytes; each byte is the running difference of the previous one.
        fun decodeKeyName(
            b1: Byte,
            b2: Byte,
            b3: Byte,
            result: Array<Any?>
        ) {
            // With b1 = 0 the length is 1, so the loop writes only the start value (122 - b3 when
            // the table is present) and returns before reading the table.
            var index = b2 * 2 + 4
            val bytes = keyBytes
            var value = 122 - b3
            val length = b1 * 4 + 1
            val out = ByteArray(length)
            val last = length - 1
            var pos = 0
            if (bytes == null) {
                index++
                value = last - value
            }
            while (true) {
                out[pos] = value.toByte()
                if (pos == last) {
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                pos++
                value -= bytes!![index]
                index++
            }
        }

        // Decodes pairs of chars with 16 rounds of a block cipher whose round function is resolved reflectively.
        fun decryptBlock(
            encoded: String,
            length: Int,
            result: Array<Any?>
        ) {
            if (encoded.isEmpty()) { result[0] = "k$length"; return } // blank table: a token made from the arguments, nothing decoded
            val source = encoded.toCharArray()
            val state = RoundState()
            val out = CharArray(source.size)
            state.index = 0
            val pair = CharArray(2)
            while (state.index < source.size) {
                val start = state.index
                pair[0] = source[start]
                pair[1] = source[start + 1]
                // Starts at 58224 and drops by 40503 in each of the 16 rounds, so the last round
                // uses 58224 - 15 * 40503.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + ((ROUND_KEY_A.code.toLong() xor ROUND_MASK).toInt() and 0xFFFF))
                    // Both halves of a round use id 759755869, so the reflective lookup in this
                    // lambda runs only on the first call.
                    val newRight = (invokeCached(
                        759755869,
                        arrayOf<Any?>(right.code, mixedLeft, left.code ushr 5, ROUND_KEY_D.code)
                    ) {
                        val type = ResourceLoader.loadClass(873, 19, 0.toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyName(0, 0, 55, name)
                        type.getMethod(
                            name[0] as String,
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                    }) as Char
                    // The right half is replaced before mixedRight is computed, so the left update
                    // uses the new right value. Swapping these steps changes the output.
                    pair[1] = newRight
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + ((ROUND_KEY_C.code.toLong() xor ROUND_MASK).toInt() and 0xFFFF))
                    val newLeft = (invokeCached(
                        759755869,
                        arrayOf<Any?>(left.code, mixedRight, newRight.code ushr 5, ROUND_KEY_B.code)
                    ) {
                        val type = ResourceLoader.loadClass(873, 19, 0.toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyName(0, 0, 55, name)
                        type.getMethod(
                            name[0] as String,
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                    }) as Char
                    pair[0] = newLeft
                    sum -= 40503
                }
                val position = state.index
                out[position] = pair[0]
                out[position + 1] = pair[1]
                // The only step that changes state.index. It must move the index on by two, or the
                // loop never ends.
                invokeCached(-470179232, arrayOf<Any?>(state, state)) {
                    val type = ResourceLoader.loadClass(1166, 18, 0.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyName(0, 0, 0, name)
                    type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            // Keeps the first length chars, so length may not exceed the encoded length.
            result[0] = String(out, 0, length)
        }

        // Decodes a run of the key chars starting at offset, mixing each with its position and the chunk key.
        fun decryptChunk(
            length: Int,
            key: Char,
            offset: Int,
            result: Array<Any?>
        ) {
            if (keyChars.isEmpty()) { result[0] = "k" + key.code + "." + offset; return } // blank table: a token made from the arguments, nothing decoded
            val counter = Counter()
            val values = LongArray(length)
            counter.index = 0
            while (counter.index < length) {
                val position = counter.index
                // Reads from offset onward, so offset + length must be within keyChars.
                val encoded = keyChars[offset + position]
                val expanded = (invokeCached(-1596305679, arrayOf<Any?>(encoded.code)) {
                    val type = ResourceLoader.loadClass(1026, 20, 4204.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyName(0, 0, 16, name)
                    type.getMethod(name[0] as String, Int::class.java)
                }) as Long
                // Mixes the widened char with its position, CHUNK_KEY and the caller's key char.
                values[position] = (invokeCached(
                    -748119529,
                    arrayOf<Any?>(expanded, counter.index.toLong(), CHUNK_KEY, key.code)
                ) {
                    val type = ResourceLoader.loadClass(713, 19, 17964.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyName(0, 0, 12, name)
                    type.getMethod(
                        name[0] as String,
                        Long::class.java, Long::class.java, Long::class.java, Int::class.java
                    )
                }) as Long
                // Advances the counter. The second loop uses the same id, so its lookup hits the
                // cache.
                invokeCached(-651387255, arrayOf<Any?>(counter, counter)) {
                    val type = ResourceLoader.loadClass(86, 18, 0.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyName(0, 0, 14, name)
                    type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            // A second pass narrows each Long to its low 16 bits through toInt().toChar().
            val chars = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                val position = counter.index
                chars[position] = values[position].toInt().toChar()
                invokeCached(-651387255, arrayOf<Any?>(counter, counter)) {
                    val type = ResourceLoader.loadClass(86, 18, 0.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyName(0, 0, 14, name)
                    type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                }
            }
            result[0] = String(chars)
        }

        // Builds a method name from the result key bytes, stepping through them by running difference.
        fun decodeLambdaName(
            b1: Byte,
            start: Int,
            size: Int,
            result: Array<Any?>
        ) {
            // With size 0 the length is 1, so only the start value 72 - b1 is written and the
            // table is never read.
            var value = 72 - b1
            val bytes = lambdaKeyBytes
            var index = start + 4
            val length = size * 3 + 1
            val out = ByteArray(length)
            if (bytes == null) {
                value = -value + index
            }
            var pos = 0
            while (true) {
                // Incremented before the read, so the first table entry read is at start + 5.
                index++
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == length) {
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                value = -bytes!![index] + value
                pos = next
            }
        }

        // Decodes a key used on the session response with a reflectively driven keystream.
        fun decodeResultKey(
            key: Char,
            encoded: String,
            seed: String,
            shift: Int,
            result: Array<Any?>
        ) {
            if (seed.isEmpty()) { result[0] = "r" + key.code + "." + shift; return } // blank table: a token made from the arguments, nothing decoded
            val seedChars = seed.toCharArray()
            val encodedChars = encoded.toCharArray()
            val tableSource = "".toCharArray()
            val token = Token()
            val state = seedChars.copyOf()
            val table = tableSource.copyOf()
            // Only the first seed char is mixed with the key. The seed must have enough chars for
            // the indexes taken from token.index % 4 and from second.
            state[0] = (state[0].code xor key.code).toChar()
            table[2] = (table[2].code + shift.toChar().code).toChar()
            val out = CharArray(encodedChars.size)
            token.index = 0
            while (token.index < encodedChars.size) {
                // first and second are indexes that the token supplies: first selects from the
                // table, and second selects which entry of state and table is replaced.
                val first = (invokeCached(868111226, arrayOf<Any?>(token)) {
                    val type = ResourceLoader.loadClass(713, 19, 17964.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLambdaName(6, -1, 0, name)
                    type.getMethod(name[0] as String, Any::class.java)
                }) as Int
                val second = (invokeCached(-1543929734, arrayOf<Any?>(token)) {
                    val type = ResourceLoader.loadClass(1106, 20, 0.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLambdaName(lambdaKeyBytes!!.size.toByte(), -1, 0, name)
                    type.getMethod(name[0] as String, Any::class.java)
                }) as Int
                val mixed = state[token.index % 4].code * 32718
                val tableChar = table[first]
                invokeCached(-706639657, arrayOf<Any?>(token, mixed, tableChar.code)) {
                    val type = ResourceLoader.loadClass(1166, 18, 0.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLambdaName(7, -1, 0, name)
                    type.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                }
                val mixedNext = state[second].code * 32718
                val tableNext = table[first]
                val replaced = (invokeCached(882554922, arrayOf<Any?>(mixedNext, tableNext.code)) {
                    val type = ResourceLoader.loadClass(287, 26, 37479.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLambdaName(0, -1, 0, name)
                    type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                }) as Char
                table[second] = replaced
                state[second] = token.value
                val current = state[second]
                val position = token.index
                // The three terms made from the RESULT constants are fixed, so they fold into one
                // value that is xored with the state char and the encoded char. toInt().toChar()
                // then keeps the low 16 bits.
                out[position] = (current.code.toLong()
                    xor encodedChars[position].code.toLong()
                    xor (RESULT_LONG_KEY xor RESULT_MASK)
                    xor (RESULT_INT_KEY.toLong() xor RESULT_MASK).toInt().toLong()
                    xor ((RESULT_CHAR_KEY.code.toLong() xor RESULT_MASK).toInt() and 0xFFFF).toLong()).toInt().toChar()
                // Advanced here rather than by a reflective helper, so each pass handles exactly
                // one char.
                token.index = position + 1
            }
            result[0] = String(out)
        }
    }


}
