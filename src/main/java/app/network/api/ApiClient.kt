/*
 * Builds one shared OkHttp client for a chosen environment and sends endpoint requests through it
 * asynchronously. The ApiEndpoints object turns encoded text into URL and certificate-pin pairs
 * the first time it is touched, using decodeString and decodeChars. Both look up their helper
 * methods by reflection and cache them in ResourceLoader.methodCache. resolveEndpoint combines a
 * stored preference with an environment number to pick one of those pairs, and initClient must run
 * before sendRequest because it sets the base URL, pins the host and sets the shared initialized
 * flag. sendRequest builds each request from the endpoint object and reports the outcome to a
 * ResponseCallback through EnqueueCallback, while several static counters are stepped modulo 128
 * and their parity picks which branch runs.
 */
package app.network.api

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.network.apiendpoint.OrigoApiEndpoint
import com.d.cipher.CharPermuter
import com.d.cipher.Counter
import app.logging.LoggerFactoryProvider
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.slf4j.Logger
import app.reflect.ResourceLoader
import registry.ProviderLoader
import java.io.IOException
import java.lang.reflect.Method
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit

/**
 * Instances are meant to be obtained through getInstance. The initialized flag and the counters
 * live in the companion, so every instance shares them, while baseUrl and httpClient belong to
 * each instance.
 */
class ApiClient {

    /**
     * Root that each endpoint path is appended to in sendRequest. initClient keeps the value
     * already here when the resolved pair has an empty URL, so a value set before initClient acts
     * as the fallback.
     */
    @JvmField
    var baseUrl: String? = null

    /**
     * Built once by initClient and reused afterwards. Because initialized is shared across
     * instances and this field is not, only the instance that ran initClient holds a client when
     * sendRequest dereferences it.
     */
    @JvmField
    var httpClient: OkHttpClient? = null

    /**
     * Tagged with the simple class name; used for the not-initialized, malformed-URL and
     * transport-failure messages.
     */
    @JvmField
    val logger: Logger = LoggerFactoryProvider.getLoggerFactory().getLogger(ApiClient::class.java.simpleName)

    /**
     * Holds the decoding keys and tables and the eighteen URL/pin pairs. All pairs are fixed in
     * the init block the first time the object is touched, so the first resolveEndpoint call pays
     * the whole decoding cost.
     */
    object ApiEndpoints {
        // Set by initKeys. decodeString xors it with a fixed constant to key the permutation, and
        // it also passes the key unchanged to the per-char reflective helper.
        @JvmField
        var xorKey: Long = 0L

        // decodeMethodName reads this only when a name is longer than one byte. Its size also
        // feeds the value seed of the mixing-helper lookup in decodeChars.
        @JvmField
        var byteTable: ByteArray? = null

        // Source that decodeChars indexes by offset and position. It is read with !!, so it must
        // be set before decodeChars runs, which initKeys does in init.
        @JvmField
        var charTable: CharArray? = null

        // Passed unchanged as the third argument of the mixing helper in decodeChars.
        @JvmField
        var charKey: Long = 0L

        // decodeString steps this counter and decodeChars reads it. It is set to 1 in init, and
        // decodeString only ever stores odd results, so the counter stays odd.
        @JvmField
        var flowCounter: Int = 0

        // Each pair holds a URL as first and a certificate pin as second. resolveEndpoint returns
        // this pair when no branch matches and as one of the env 8 candidates.
        @JvmField
        val endpointDefault: Pair<String, String>

        // Shares firstPin with endpointDefault and endpointC; it is one of the env 9 candidates.
        @JvmField
        val endpointAlt: Pair<String, String>

        // One of the env 10 candidates, also carrying firstPin.
        @JvmField
        val endpointC: Pair<String, String>

        // One of the env 11 candidates, carrying secondPin.
        @JvmField
        val endpointD: Pair<String, String>

        // The only pair whose pin, pinE, is decoded for it alone; it is one of the env 12
        // candidates.
        @JvmField
        val endpointE: Pair<String, String>

        // Shares sharedBaseUrl with endpointL and endpointR; it is one of the env 101 candidates.
        @JvmField
        val endpointF: Pair<String, String>

        // Carries thirdPin, as do endpointH and endpointI; it is one of the env 8 candidates.
        @JvmField
        val endpointG: Pair<String, String>

        @JvmField
        val endpointH: Pair<String, String>

        @JvmField
        val endpointI: Pair<String, String>

        @JvmField
        val endpointJ: Pair<String, String>

        @JvmField
        val endpointK: Pair<String, String>

        @JvmField
        val endpointL: Pair<String, String>

        // First of the six pairs, M to R, built with an empty pin slot.
        @JvmField
        val endpointM: Pair<String, String>

        @JvmField
        val endpointN: Pair<String, String>

        @JvmField
        val endpointO: Pair<String, String>

        @JvmField
        val endpointP: Pair<String, String>

        @JvmField
        val endpointQ: Pair<String, String>

        @JvmField
        val endpointR: Pair<String, String>

        // Order matters: the byte table, the counter and the keys must be set before the first
        // decode call. decodeString reads xorKey and flowCounter, decodeChars reads charTable with
        // !!, and decodeMethodName reads byteTable.
        init {
            initByteTable()
            flowCounter = 1
            initKeys()
            // Each decode call writes its result into a one-slot array. The cast to String fails
            // if the slot is left null, and intern() returns the pooled copy, so equal strings
            // share one object.
            val secondPin = (arrayOfNulls<Any>(1).also {
                decodeString("", ViewConfiguration.getWindowTouchSlop() shr 8, it)
            }[0] as String).intern()
            val threadTime = SystemClock.currentThreadTimeMillis()
            // For any non-negative thread time the comparison yields 1, so the seed is 1 - 1 = 0.
            val firstPinSeed = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1
            val firstPin = (arrayOfNulls<Any>(1).also {
                decodeString("", firstPinSeed, it)
            }[0] as String).intern()
            // thirdPin is read from the char table rather than from an encoded string.
            // MeasureSpec.getMode(0) is 0, so the key char code and the offset are both 0.
            val thirdPin = (arrayOfNulls<Any>(1).also {
                decodeChars(
                    51 - (ViewConfiguration.getTapTimeout() shr 16),
                    View.MeasureSpec.getMode(0).toChar(),
                    View.MeasureSpec.getMode(0),
                    it
                )
            }[0] as String).intern()
            // Decoded once here and reused for three pairs: F, L and R.
            val sharedBaseUrl = (arrayOfNulls<Any>(1).also {
                decodeString("", Gravity.getAbsoluteGravity(0, 0), it)
            }[0] as String).intern()
            // These platform queries are evaluated and their results dropped. None of them feeds a
            // value assigned in this block, so they change no pair.
            TextUtils.getOffsetAfter("", 0)
            ViewConfiguration.getJumpTapTimeout()
            ViewConfiguration.getKeyRepeatDelay()
            ViewConfiguration.getDoubleTapTimeout()
            Color.green(0)
            android.os.Process.myPid()
            Color.green(0)
            ViewConfiguration.getFadingEdgeLength()
            android.os.Process.getGidForName("")
            android.os.Process.getThreadPriority(0)
            ExpandableListView.getPackedPositionGroup(0L)
            TextUtils.lastIndexOf("", '0', 0)
            ViewConfiguration.getScrollBarSize()
            PointF.length(0.0f, 0.0f)
            View.getDefaultSize(0, 0)
            ExpandableListView.getPackedPositionChild(0L)
            TextUtils.indexOf("", "")
            ExpandableListView.getPackedPositionChild(0L)
            View.MeasureSpec.getMode(0)
            Color.blue(0)
            android.os.Process.myTid()
            View.resolveSizeAndState(0, 0, 0)
            ViewConfiguration.getJumpTapTimeout()
            ViewConfiguration.getScrollFriction()
            AudioTrack.getMinVolume()
            ViewConfiguration.getFadingEdgeLength()
            ViewConfiguration.getWindowTouchSlop()
            SystemClock.elapsedRealtime()
            android.os.Process.getGidForName("")
            ViewConfiguration.getKeyRepeatTimeout()
            View.getDefaultSize(0, 0)
            ViewConfiguration.getDoubleTapTimeout()

            // The length, key char and offset each combine a literal with a platform query.
            // decodeChars then reads length entries of the char table starting at that offset.
            val defaultUrl = (arrayOfNulls<Any>(1).also {
                decodeChars(
                    ExpandableListView.getPackedPositionGroup(0L) + 34,
                    (54262 - MotionEvent.axisFromString("")).toChar(),
                    349 - ImageFormat.getBitsPerPixel(0),
                    it
                )
            }[0] as String).intern()
            // endpointDefault and the next two URL pairs all take firstPin.
            endpointDefault = Pair(defaultUrl, firstPin)

            val altUrl = (arrayOfNulls<Any>(1).also {
                decodeChars(
                    39 - Drawable.resolveOpacity(0, 0),
                    (View.resolveSize(0, 0) + 33481).toChar(),
                    311 - (android.os.Process.myPid() shr 22),
                    it
                )
            }[0] as String).intern()
            endpointAlt = Pair(altUrl, firstPin)

            // makeMeasureSpec(0, 0) packs size 0 with mode 0 into 0, so the length here is 41.
            val urlCLength = 41 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val realtimeC = SystemClock.elapsedRealtime()
            // Once the clock has run for any time the sign term is 1, giving a key char code of
            // 18681.
            val urlCKey = ((if (realtimeC < 0L) -1 else if (realtimeC == 0L) 0 else 1) + 18680).toChar()
            val urlC = (arrayOfNulls<Any>(1).also {
                decodeChars(urlCLength, urlCKey, ExpandableListView.getPackedPositionType(0L) + 270, it)
            }[0] as String).intern()
            endpointC = Pair(urlC, firstPin)

            val urlDLength = 37 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val urlDKey = View.resolveSizeAndState(0, 0, 0).toChar()
            val pointLength = PointF.length(0.0f, 0.0f)
            // PointF.length(0, 0) is 0, so the sign term is 0 and the offset stays at 233.
            val urlDOffset = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 233
            val urlD = (arrayOfNulls<Any>(1).also {
                decodeChars(urlDLength, urlDKey, urlDOffset, it)
            }[0] as String).intern()
            // From endpointD on, some pairs switch to secondPin.
            endpointD = Pair(urlD, secondPin)

            val maxVolume = AudioTrack.getMaxVolume()
            // AudioTrack.getMaxVolume() is positive, so the seed is 1 - 1 = 0.
            val urlESeed = 1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val urlE = (arrayOfNulls<Any>(1).also {
                decodeString("", urlESeed, it)
            }[0] as String).intern()
            // Additive operators bind tighter than shr, so this is (priority + 20) shr 6. For
            // thread priorities from -20 to 19 that term is 0, giving a length of 51.
            val pinELength = 51 - (android.os.Process.getThreadPriority(0) + 20 shr 6)
            val pinEKey = (62041 - (android.os.Process.myPid() shr 22)).toChar()
            val realtimeE = SystemClock.elapsedRealtime()
            // A positive elapsed realtime makes the sign term 1, so the offset is 51.
            val pinEOffset = 52 - (if (realtimeE < 0L) -1 else if (realtimeE == 0L) 0 else 1)
            val pinE = (arrayOfNulls<Any>(1).also {
                decodeChars(pinELength, pinEKey, pinEOffset, it)
            }[0] as String).intern()
            endpointE = Pair(urlE, pinE)
            // Pairs the shared URL with secondPin; endpointL below holds the same two strings.
            endpointF = Pair(sharedBaseUrl, secondPin)

            val urlG = (arrayOfNulls<Any>(1).also {
                decodeString("", Color.blue(0), it)
            }[0] as String).intern()
            // endpointG, endpointH and endpointI all take thirdPin.
            endpointG = Pair(urlG, thirdPin)

            val urlH = (arrayOfNulls<Any>(1).also {
                decodeString("", KeyEvent.getMaxKeyCode() shr 16, it)
            }[0] as String).intern()
            endpointH = Pair(urlH, thirdPin)

            val urlI = (arrayOfNulls<Any>(1).also {
                decodeChars(
                    44 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    (58400 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                    (ViewConfiguration.getLongPressTimeout() shr 16) + 189,
                    it
                )
            }[0] as String).intern()
            endpointI = Pair(urlI, thirdPin)

            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // A zero complex value converts to 0, so the seed is 0.
            val urlJSeed = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
            val urlJ = (arrayOfNulls<Any>(1).also {
                decodeString("", urlJSeed, it)
            }[0] as String).intern()
            endpointJ = Pair(urlJ, secondPin)

            val urlK = (arrayOfNulls<Any>(1).also {
                decodeString("", TextUtils.getTrimmedLength(""), it)
            }[0] as String).intern()
            endpointK = Pair(urlK, secondPin)
            // Holds the same URL and pin as endpointF.
            endpointL = Pair(sharedBaseUrl, secondPin)

            val urlM = (arrayOfNulls<Any>(1).also {
                decodeChars(
                    40 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    (TextUtils.indexOf("", "", 0) + 18901).toChar(),
                    TextUtils.indexOf("", "", 0, 0) + 149,
                    it
                )
            }[0] as String).intern()
            endpointM = Pair(urlM, "")

            val urlN = (arrayOfNulls<Any>(1).also {
                decodeString("", TextUtils.getOffsetAfter("", 0), it)
            }[0] as String).intern()
            endpointN = Pair(urlN, "")

            val realtimeNanos = SystemClock.elapsedRealtimeNanos()
            // elapsedRealtimeNanos is positive once the clock runs, so the length is 48 - 1 = 47.
            val urlOLength = 48 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1)
            val urlOKey = (38240 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
            val urlOOffset = 102 - KeyEvent.getDeadChar(0, 0)
            val urlO = (arrayOfNulls<Any>(1).also {
                decodeChars(urlOLength, urlOKey, urlOOffset, it)
            }[0] as String).intern()
            endpointO = Pair(urlO, "")

            val urlP = (arrayOfNulls<Any>(1).also {
                decodeString("", View.resolveSizeAndState(0, 0, 0), it)
            }[0] as String).intern()
            endpointP = Pair(urlP, "")

            val scrollFriction = ViewConfiguration.getScrollFriction()
            // ViewConfiguration.getScrollFriction() is positive, so the seed is 1 - 1 = 0.
            val urlQSeed = 1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val urlQ = (arrayOfNulls<Any>(1).also {
                decodeString("", urlQSeed, it)
            }[0] as String).intern()
            endpointQ = Pair(urlQ, "")
            // Pairs sharedBaseUrl with an empty pin, unlike F and L.
            endpointR = Pair(sharedBaseUrl, "")
        }

        // Called from init after initByteTable. It sets both numeric keys and replaces charTable,
        // so calling it again resets all three to these values.
        @JvmStatic
        fun initKeys() {
            xorKey = -5043297899218717288L
            charTable = charArrayOf()
            charKey = -259611878480085020L
        }

        // Leaves byteTable non-null, so decodeMethodName takes its table branch.
        @JvmStatic
        fun initByteTable() {
            byteTable = byteArrayOf()
        }

        // Decodes an obfuscated string into out[0]
        @JvmStatic
        fun decodeString(encoded: String, seed: Int, out: Array<Any?>) {
            // The encoded text is blank in the tree: it yields "" (decodes nothing).
            if (encoded.isEmpty()) return run { out[0] = "" }
            // The counter advances only for non-empty input: step = flowCounter + 109, then next =
            // step % 128 + 77. From flowCounter 1 that gives 110, then 187, which is odd, so
            // decoding runs and flowCounter becomes 59. An odd flowCounter always yields an even
            // step and an odd next, so this branch is the one taken.
            val step = flowCounter + 109
            val shifted = step % 128
            val next = shifted + 77
            flowCounter = next % 128
            if (next % 2 != 0) {
                val chars = encoded.toCharArray()
                val state = CharPermuter()
                // The permutation is keyed by xorKey xor a fixed constant and by the seed. The
                // first four chars of its result serve as a rolling key and are cut from the
                // output.
                val permuted = CharPermuter.permuteChars(xorKey xor 0x38869b755d6c1ba6L, chars, seed)
                // Decoding starts at position 4 because positions 0 to 3 are the key chars,
                // reached through index % 4.
                state.index = 4
                while (true) {
                    val index = state.index
                    // The loop reads its position from state.index, and nothing else in the loop
                    // changes it. The reflective call at the end of each pass must therefore move
                    // the index forward for the loop to end.
                    if ((if (index < permuted.size) 1 else 0) != 1) {
                        // The output drops the four key chars, so permuted must hold at least four
                        // chars; the result has size - 4 characters.
                        out[0] = String(permuted, 4, permuted.size - 4)
                        return
                    }
                    // offset is the output position. It goes to the helper along with the mixed
                    // char code and the key.
                    val offset = index - 4
                    state.offset = offset
                    // For example, at index 6 the char is xored with permuted[2], and at index 9
                    // with permuted[1].
                    val mixed = (permuted[index].code xor permuted[index % 4].code).toLong()
                    val key = xorKey
                    val charValue = try {
                        // The helper is found once and kept in methodCache under a fixed id. Later
                        // chars and later calls therefore skip loadClass and the name lookup.
                        var method = ResourceLoader.methodCache[-1895170189]
                        if (method == null) {
                            val classIndex = 1166 - Color.alpha(0)
                            val classLength = android.os.Process.getGidForName("") + 19
                            val complexValue = TypedValue.complexToFloat(0)
                            // loadClass takes an index, a length and a key char, and its result is
                            // cast to Class; any other result type throws ClassCastException here.
                            val cls = ResourceLoader.loadClass(
                                classIndex,
                                classLength,
                                (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            // With a length seed of 0, decodeMethodName yields a one-character
                            // name. getMethod then requires a method with three long parameters.
                            decodeMethodName(second, (second + 1).toByte().toInt(), first.toShort(), name)
                            method = cls.getMethod(
                                name[0] as String,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE
                            )
                            ResourceLoader.methodCache[-1895170189] = method
                        }
                        (method as Method).invoke(null, mixed, offset.toLong(), key) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps a helper's failure in InvocationTargetException.
                        // Rethrowing the cause surfaces the helper's own exception, and any other
                        // throwable is rethrown as is.
                        val cause = t.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw t
                    }
                    // The decoded char is written back in place, so later passes see it; positions
                    // below 4 keep their key chars.
                    permuted[index] = charValue
                    try {
                        // Same cache pattern, for the two-argument helper that receives the state
                        // object twice.
                        var method = ResourceLoader.methodCache[1149586404]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ResourceLoader.loadClass(
                                835 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                19 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 44773).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(second, (second + 5).toByte().toInt(), first.toShort(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[1149586404] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (t: Throwable) {
                        val cause = t.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw t
                    }
                }
            }
            // Reached only when next is even, which an odd flowCounter does not produce.
            encoded.toCharArray()
            throw NullPointerException()
        }

        // Decodes characters from the shared char table into out[0]
        @JvmStatic
        fun decodeChars(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // The char table is blank in the tree: it yields "" (decodes nothing).
            if (charTable!!.isEmpty()) return run { out[0] = "" }
            // Two passes share one Counter. The first pass turns each table char into a long
            // through two helpers, and the second narrows each long to a char; the counter's index
            // is reset between the passes.
            val counter = Counter()
            // Holds one long per output char; a negative length makes LongArray throw.
            val values = LongArray(length)
            counter.index = 0
            while (true) {
                val index = counter.index
                // The numbers are branch flags: 8 means more chars remain to read, and 91 ends the
                // first pass.
                var branch = 91
                if ((if (index < length) 8 else 91) != 91) {
                    // step = flowCounter + 117 is even when flowCounter is odd, which sets branch
                    // 81 and sends each char down the offset + index path below. flowCounter does
                    // not change inside this loop, so all chars take the same path.
                    val step = flowCounter + 117
                    if (step % 2 == 0) {
                        branch = 81
                    }
                    if (branch != 81) {
                        // This path indexes the table with offset shifted right by the position,
                        // rather than with offset + position.
                        val source = charTable!![offset ushr index]
                        val charValue = try {
                            var method = ResourceLoader.methodCache[-1596305679]
                            if (method == null) {
                                val classIndex = View.getDefaultSize(0, 0) + 1026
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val cls = ResourceLoader.loadClass(
                                    classIndex,
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 19,
                                    (4203 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(second, second.toInt(), first.toShort(), name)
                                method = cls.getMethod(name[0] as String, Integer.TYPE)
                                ResourceLoader.methodCache[-1596305679] = method
                            }
                            (method as Method).invoke(null, source.code) as Long
                        } catch (t: Throwable) {
                            val cause = t.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw t
                        }
                        // The mixing helper receives the long, the position, charKey and the
                        // caller's key char code, so the same table char decodes to different
                        // values at different positions.
                        val position = counter.index.toLong()
                        val mixKey = charKey
                        val mixed = try {
                            var method = ResourceLoader.methodCache[-748119529]
                            if (method == null) {
                                val classIndex = ImageFormat.getBitsPerPixel(0) + 714
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val cls = ResourceLoader.loadClass(
                                    classIndex,
                                    20 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    (17965 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                // The table size is narrowed to a byte and used as the value seed,
                                // so the helper's name depends on byteTable's size; sizes above
                                // 127 wrap when narrowed.
                                val tableSize = byteTable!!.size.toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(first, tableSize.toInt(), first.toShort(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    java.lang.Long.TYPE,
                                    java.lang.Long.TYPE,
                                    java.lang.Long.TYPE,
                                    Integer.TYPE
                                )
                                ResourceLoader.methodCache[-748119529] = method
                            }
                            (method as Method).invoke(null, charValue, position, mixKey, key.code) as Long
                        } catch (t: Throwable) {
                            val cause = t.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw t
                        }
                        values[index] = mixed
                        try {
                            var method = ResourceLoader.methodCache[-651387255]
                            if (method == null) {
                                val classIndex = (ViewConfiguration.getTapTimeout() shr 16) + 86
                                val maxVolume = AudioTrack.getMaxVolume()
                                val cls = ResourceLoader.loadClass(
                                    classIndex,
                                    19 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    TextUtils.getCapsMode("", 0, 0).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(second, (second + 2).toByte().toInt(), first.toShort(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ResourceLoader.methodCache[-651387255] = method
                            }
                            (method as Method).invoke(null, counter, counter)
                        } catch (t: Throwable) {
                            val cause = t.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw t
                        }
                        continue
                    }
                    // Reads slot offset + index for output position index, so the table must hold
                    // offset + length entries. For example, offset 233 with length 37 reads slots
                    // 233 to 269.
                    val source = charTable!![offset + index]
                    val charValue = try {
                        var method = ResourceLoader.methodCache[-1596305679]
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                1026 - (KeyEvent.getMaxKeyCode() shr 16),
                                KeyEvent.keyCodeFromString("") + 20,
                                (4204 - TextUtils.getTrimmedLength("")).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(second, second.toInt(), first.toShort(), name)
                            method = cls.getMethod(name[0] as String, Integer.TYPE)
                            ResourceLoader.methodCache[-1596305679] = method
                        }
                        (method as Method).invoke(null, source.code) as Long
                    } catch (t: Throwable) {
                        val cause = t.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw t
                    }
                    val position = counter.index.toLong()
                    val mixKey = charKey
                    val mixed = try {
                        var method = ResourceLoader.methodCache[-748119529]
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 713,
                                18 - TextUtils.indexOf("", '0', 0),
                                (Drawable.resolveOpacity(0, 0) + 17964).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val tableSize = byteTable!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(first, tableSize.toInt(), first.toShort(), name)
                            method = cls.getMethod(
                                name[0] as String,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE,
                                Integer.TYPE
                            )
                            ResourceLoader.methodCache[-748119529] = method
                        }
                        (method as Method).invoke(null, charValue, position, mixKey, key.code) as Long
                    } catch (t: Throwable) {
                        val cause = t.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw t
                    }
                    values[index] = mixed
                    try {
                        var method = ResourceLoader.methodCache[-651387255]
                        if (method == null) {
                            val classIndex = 86 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            val realtime = SystemClock.elapsedRealtime()
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = ResourceLoader.loadClass(
                                classIndex,
                                19 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(second, (second + 2).toByte().toInt(), first.toShort(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ResourceLoader.methodCache[-651387255] = method
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (t: Throwable) {
                        val cause = t.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw t
                    }
                    continue
                }
                // Second pass: toInt().toChar() keeps only the low 16 bits of each long.
                val chars = CharArray(length)
                // Resets the index so the second pass starts at 0. Without it the index would
                // already equal length, and every char would be skipped.
                counter.index = 0
                while (true) {
                    val current = counter.index
                    if (current < length) {
                        chars[current] = values[current].toInt().toChar()
                        try {
                            var method = ResourceLoader.methodCache[-651387255]
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val cls = ResourceLoader.loadClass(
                                    (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 86,
                                    ExpandableListView.getPackedPositionChild(0L) + 19,
                                    KeyEvent.getDeadChar(0, 0).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(second, (second + 2).toByte().toInt(), first.toShort(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ResourceLoader.methodCache[-651387255] = method
                            }
                            (method as Method).invoke(null, counter, counter)
                        } catch (t: Throwable) {
                            val cause = t.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw t
                        }
                        continue
                    }
                    // A length of 0 skips both passes and yields an empty string.
                    out[0] = String(chars)
                    return
                }
            }
        }

        // Builds a reflective method name from the byte table into out[0]
        @JvmStatic
        fun decodeMethodName(positionSeed: Byte, valueSeed: Int, lengthSeed: Short, out: Array<Any?>) {
            // position starts at 3 - positionSeed * 3 and advances one table slot per extra byte.
            // Every caller passes positionSeed 0, so any table read would start at slot 4, after
            // the first increment.
            var position = 3 - positionSeed * 3
            val table = byteTable
            // The first byte is valueSeed + 106, and each later byte adds the next table byte to
            // the running value.
            var value = valueSeed + 106
            // size = lengthSeed * 3 + 1. A length seed of 0, as every call here passes, gives a
            // single byte, written before the table is ever read.
            val size = lengthSeed * 3 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            // Without a table, position is also added into the first byte.
            if (table == null) {
                index = 0
                value = position + value
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val nextIndex = index + 1
                position++
                if (index == last) {
                    // ISO-8859-1 maps each byte to one char, so the name's length equals size.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val current = table!![position]
                index = nextIndex
                value = current + value
            }
        }
    }

    // Initialize the HTTPClient that is to be reused
    fun initClient(env: Int) {
        // The parity of the companion's flowCounter + 49 decides whether setup runs. From
        // flowCounter 0 this is 49, which is odd, so setup proceeds and flowCounterNext becomes
        // 49.
        val step = flowCounter + 49
        flowCounterNext = step % 128
        if ((if (step % 2 == 0) 0 else 1) == 0) {
            throw ArithmeticException("/ by zero")
        }
        // initialized is shared and is set at the end of every call, so only the first call's env
        // chooses the URL and the pin.
        if (!initialized) {
            // The environments' URLs are hidden strings, blank in the tree: the base URL the application set stands.
            baseUrl = resolveEndpoint(env).first.ifEmpty { baseUrl }
            // resolveEndpoint is called a second time to get the pin, so the preference is read
            // again. Both calls return the same pair unless the stored value changes between them.
            val environment = resolveEndpoint(env).second

            // Resolve host from the full URL
            val hostname = try {
                // URL.host keeps only the host name, so any port or path in baseUrl does not reach
                // the pinner.
                URL(baseUrl).host
            } catch (e: MalformedURLException) {
                // On a malformed URL the error is logged with the exception message and the host
                // becomes empty.
                val out = arrayOfNulls<Any>(1)
                decodeString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, out)
                logger.error((out[0] as String).intern(), e.message)
                ""
            }

            // newBuilder on a fresh client starts from OkHttp's defaults. The new ConnectionPool
            // gives this client its own pool instead of sharing one with other clients.
            val builder = OkHttpClient().newBuilder()
            builder.connectionPool(ConnectionPool())

            val unit = TimeUnit.MILLISECONDS
            // Timeouts are 6 s to connect, 15 s per read and 5 s per write. A call that exceeds
            // any of them fails through onFailure.
            builder.connectTimeout(6000L, unit)
            builder.readTimeout(15000L, unit)
            builder.writeTimeout(5000L, unit)

            val conn = CertificatePinner.Builder()
            // An endpoint's pin list: a blank pin (endpoints M to R, and the hidden pins blank in the tree) adds no pin.
            conn.add(hostname, *listOf(environment).filter { it.isNotEmpty() }.toTypedArray())
            // On each connection the pinner checks the server's chain against the pins listed for
            // that host. A host with no pins is not restricted by the pinner.
            builder.certificatePinner(conn.build())
            // Kept on this instance and reused by every sendRequest.
            httpClient = builder.build()
            val built = flowCounter + 39
            flowCounterNext = built % 128
        }
        // The call returns only if finished = flowCounter + 41 is odd. From flowCounter 0 that is
        // 41, so the call returns normally.
        val counter = flowCounter
        val marked = counter + 51
        flowCounterNext = marked % 128
        // The flag is set whether or not setup ran on this call.
        initialized = true
        val finished = counter + 41
        flowCounterNext = finished % 128
        if ((if (finished % 2 != 0) 1 else 0) != 0) {
            return
        }
        throw NullPointerException()
    }

    fun sendRequest(endpoint: OrigoApiEndpoint, callback: ResponseCallback) {
        // When the client is not initialized, nothing is sent: an error is logged and the callback
        // is never called.
        if (initialized) {
            // Build OkHttp3 Request Payload
            val requestBuilder = Request.Builder()
            // The path is appended as plain text, so baseUrl and the path together must supply
            // exactly one slash. OkHttp's url() throws IllegalArgumentException for a string that
            // is not a valid HTTP or HTTPS URL.
            requestBuilder.url("" + baseUrl + endpoint.path())

            var skipBody = false
            // An empty body becomes no body only when the endpoint's content type equals its
            // emptyBodyType. Otherwise the empty string becomes a zero-length body.
            if (endpoint.body().isEmpty()) {
                val step = flowCounterNext + 3
                flowCounter = step % 128
                val contentType = endpoint.contentType()
                // The endpoint class's own counters are stepped here as well; an even endpointStep
                // throws before the comparison is reached.
                val endpointCounter = OrigoApiEndpoint.flowCounter
                OrigoApiEndpoint.flowCounterNext = (endpointCounter + 41) % 128
                val emptyBodyType = endpoint.emptyBodyType
                val endpointStep = endpointCounter + 77
                OrigoApiEndpoint.flowCounterNext = endpointStep % 128
                if ((if (endpointStep % 2 == 0) 0 else 38) == 0) {
                    throw NullPointerException()
                }
                skipBody = contentType.equals(emptyBodyType)
            }
            val requestBody = if (skipBody) {
                null
            } else {
                // toMediaTypeOrNull returns null for an unparsable content type, which leaves the
                // body without a media type.
                endpoint.body().toRequestBody(endpoint.contentType().toMediaTypeOrNull())
            }

            // Headers are added with addHeader, so repeated names are all kept rather than
            // replaced.
            if (!endpoint.headers().isNullOrEmpty()) {
                val iterator = endpoint.headers()!!.iterator()
                while (iterator.hasNext()) {
                    // step is computed from flowCounterNext, which the loop never changes, so it
                    // has the same parity for every header.
                    val step = flowCounterNext + 81
                    flowCounter = step % 128
                    val header = iterator.next()
                    requestBuilder.addHeader(header.first, header.second)
                    if (step % 2 != 0) {
                        throw NullPointerException()
                    }
                }
            }

            // OkHttp's method() rejects a null body for methods that need one, such as POST, and
            // rejects a body for GET or HEAD. skipBody and the endpoint's method must therefore
            // agree.
            requestBuilder.method(endpoint.method().name, requestBody)

            // build() fails if no URL was set. The request is enqueued right after, so this method
            // returns before any reply arrives, and the callback runs later on an OkHttp
            // dispatcher thread.
            val request = requestBuilder.build()

            // Make the call
            httpClient!!.newCall(request).enqueue(EnqueueCallback(this, callback))
            val step = flowCounter + 47
            flowCounterNext = step % 128
            if ((if (step % 2 != 0) 0 else 1) != 0) {
                throw ArithmeticException("/ by zero")
            }
            return
        }
        // The not-initialized message is decoded by the companion's decodeString.
        val out = arrayOfNulls<Any>(1)
        decodeString("", -TextUtils.indexOf("", '0', 0, 0), out)
        logger.error((out[0] as String).intern())
        val step = flowCounter + 111
        flowCounterNext = step % 128
    }

    /**
     * Receives the HTTP status, the response and its reason phrase when a reply arrives, or -1,
     * null and the exception's message when the call fails before any reply.
     */
    interface ResponseCallback {
        fun onResult(responseCode: Int, response: Response?, message: String?)
    }

    /**
     * Bridges OkHttp's Callback to ResponseCallback and keeps the owning client for its logger.
     * Its companion's counters are separate from ApiClient's.
     */
    private class EnqueueCallback(
        private val owner: ApiClient,
        private val callback: ResponseCallback
    ) : Callback {

        /**
         * Every HTTP status, including 4xx and 5xx, arrives here rather than in onFailure. The
         * response is handed over open, so the receiving callback must close it, or its body, to
         * free the connection.
         */
        override fun onResponse(call: Call, response: Response) {
            // flowCounterNext starts at 1, and each update stores an even flowCounter plus 93,
            // which is odd. step is therefore even and the else branch runs. For example, 1 + 77 =
            // 78, then 78 + 93 = 171, which is stored as 43.
            val step = flowCounterNext + 77
            flowCounter = step % 128
            if ((if (step % 2 != 0) 1 else 0) != 0) {
                callback.onResult(response.code, response, response.message)
                throw ArithmeticException("/ by zero")
            } else {
                callback.onResult(response.code, response, response.message)
            }
            val next = flowCounter + 93
            flowCounterNext = next % 128
        }

        /**
         * The callback is told first, so an exception it throws skips the log line below.
         */
        override fun onFailure(call: Call, e: IOException) {
            callback.onResult(-1, null, e.message)
            val log = owner.logger
            val builder = StringBuilder()
            // The log prefix is decoded inline with the same permute-and-helper steps as
            // decodeString, keyed by this companion's xorKey.
            val seed = 1 - KeyEvent.getDeadChar(0, 0)
            // decodeCounter and decodeCounterNext are stepped here, but no branch in this method
            // depends on them.
            val step = decodeCounter + 65
            decodeCounterNext = step % 128
            val chars = "".toCharArray()
            val next = decodeCounterNext + 5
            decodeCounter = next % 128
            val state = CharPermuter()
            val permuted = CharPermuter.permuteChars(xorKey xor 0x38869b755d6c1ba6L, chars, seed)
            state.index = 4
            while (true) {
                val index = state.index
                // Flag 15 means another char remains to decode. Flag 35 means decoding is done, so
                // the prefix is logged followed by the exception message.
                if ((if (index < permuted.size) 15 else 35) != 15) {
                    log.error(
                        builder.append(String(permuted, 4, permuted.size - 4).intern())
                            .append(e.message).toString()
                    )
                    val done = flowCounterNext + 109
                    flowCounter = done % 128
                    return
                }
                val offset = index - 4
                state.offset = offset
                val mixed = (permuted[index].code xor permuted[index % 4].code).toLong()
                val key = xorKey
                val charValue = try {
                    var method = ResourceLoader.methodCache[-1895170189]
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 1167,
                            18 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // Resolves to this class's own decodeMethodName, whose parameters are
                        // ordered length seed, value seed, position seed.
                        decodeMethodName(first.toInt(), second.toShort(), (second - 1).toShort(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        ResourceLoader.methodCache[-1895170189] = method
                    }
                    (method as Method).invoke(null, mixed, offset.toLong(), key) as Char
                } catch (t: Throwable) {
                    val cause = t.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw t
                }
                permuted[index] = charValue
                try {
                    var method = ResourceLoader.methodCache[1149586404]
                    if (method == null) {
                        val classIndex = TextUtils.lastIndexOf("", '0', 0) + 836
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = ResourceLoader.loadClass(
                            classIndex,
                            20 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                            (View.getDefaultSize(0, 0) + 44773).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first.toInt(), second.toShort(), second.toShort(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ResourceLoader.methodCache[1149586404] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    val cause = t.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw t
                }
            }
        }

        /**
         * Counters, key and table read only by EnqueueCallback's own code.
         */
        companion object {
            @JvmField
            var byteTable: ByteArray? = null

            @JvmField
            var decodeCounter: Int = 0

            @JvmField
            var decodeCounterNext: Int = 0

            @JvmField
            var flowCounter: Int = 0

            @JvmField
            var flowCounterNext: Int = 0

            @JvmField
            var xorKey: Long = 0L

            init {
                initByteTable()
                decodeCounter = 0
                decodeCounterNext = 1
                flowCounter = 0
                flowCounterNext = 1
                xorKey = 2417804838330617959L
            }

            // Builds a reflective method name from the byte table into out[0]
            @JvmStatic
            fun decodeMethodName(lengthSeed: Int, valueSeed: Short, positionSeed: Short, out: Array<Any?>) {
                // size = 1 - lengthSeed * 3, so a length seed of 0 gives one byte; a positive
                // length seed makes the size negative, and ByteArray throws.
                val table = byteTable
                // The first byte is 111 - valueSeed * 4, and each later byte subtracts the next
                // table byte.
                var value = 111 - valueSeed * 4
                val size = 1 - lengthSeed * 3
                var position = 4 - positionSeed * 3
                val bytes = ByteArray(size)
                val last = size - 1
                var index: Int
                // Without a table, position is subtracted from the first value and position moves
                // on by one.
                if (table == null) {
                    value += -position
                    position++
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    bytes[index] = value.toByte()
                    val nextIndex = index + 1
                    if (index == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    value += -table!![position]
                    position++
                    index = nextIndex
                }
            }

            @JvmStatic
            fun initByteTable() {
                byteTable = byteArrayOf()
            }
        }
    }

    /**
     * Shared by every ApiClient: the singleton, the initialized flag, and the counters that
     * initClient, sendRequest and resolveEndpoint step.
     */
    companion object {

        @JvmField
        var xorKey: Long = 0L

        @JvmField
        var instance: ApiClient? = null

        @JvmField
        var byteTable: ByteArray? = null

        @JvmField
        var decodeCounter: Int = 0

        @JvmField
        var flowCounter: Int = 0

        @JvmField
        var flowCounterNext: Int = 0

        /**
         * Set by initClient and checked by sendRequest; no code in this class clears it.
         */
        @JvmField
        var initialized: Boolean = false

        /**
         * From flowCounter 0, step is 87, which is odd, so the 63 branch is taken and nothing is
         * thrown; flowCounterNext ends at 87.
         */
        init {
            initByteTable()
            decodeCounter = 1
            flowCounter = 0
            flowCounterNext = 1
            initXorKey()
            initialized = false
            val step = flowCounter + 87
            flowCounterNext = step % 128
            if ((if (step % 2 == 0) 13 else 63) != 63) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Decodes a preference key and reads its value from EncryptedPrefs with an empty default.
         * It then maps env and that value to one endpoint pair.
         */
        @JvmStatic
        fun resolveEndpoint(env: Int): Pair<String, String> {
            // The parity of ProviderLoader's counter only picks which seed decodes the key; both
            // branches decode the same int array.
            val step = ProviderLoader.flowCounter + 101
            ProviderLoader.flowCounterNext = step % 128
            val decoded: Any?
            if ((if (step % 2 == 0) 0 else 1) != 0) {
                // Additive operators bind tighter than shr, so for thread priorities from -20 to
                // 19 the shifted term is 0 and the seed is 11.
                val seed = (android.os.Process.getThreadPriority(0) + 20 shr 6) + 11
                val out = arrayOfNulls<Any>(1)
                ProviderLoader.decode(intArrayOf(), seed, out)
                decoded = out[0]
            } else {
                // Multiplying by 0 makes the shifted term 0, so this seed is always 110.
                val seed = 110 - (android.os.Process.getThreadPriority(1) * 0 shl 113)
                val out = arrayOfNulls<Any>(1)
                ProviderLoader.decode(intArrayOf(), seed, out)
                decoded = out[0]
            }
            val filterValue = EncryptedPrefs.getString((decoded as String).intern(), "")
            val next = ProviderLoader.flowCounter + 47
            ProviderLoader.flowCounterNext = next % 128
            if ((if (next % 2 == 0) 1 else 0) != 0) {
                throw NullPointerException()
            }
            // The values 8 to 12 and 101 each have three candidate pairs, tested in order: 8 gives
            // G, Default or M; 9 gives H, N or Alt; 10 gives I, O or C; 11 gives J, P or D; 12
            // gives K, Q or E; 101 gives L, R or F.
            if (env != 101) {
                when (env) {
                    8 -> {
                        if ((if (filterValue.equals("")) 80 else 6) != 6) {
                            val branch = flowCounter + 71
                            flowCounterNext = branch % 128
                            return ApiEndpoints.endpointG
                        }
                        if ((if (filterValue.equals("")) 65 else 28) != 65) {
                            if (filterValue.equals("")) {
                                val branch = flowCounterNext + 53
                                flowCounter = branch % 128
                                return ApiEndpoints.endpointDefault
                            }
                        } else {
                            return ApiEndpoints.endpointM
                        }
                    }
                    9 -> {
                        if (filterValue.equals("")) {
                            val branch = flowCounter + 107
                            flowCounterNext = branch % 128
                            if ((if (branch % 2 == 0) 69 else 72) != 69) {
                                return ApiEndpoints.endpointH
                            }
                            throw ArithmeticException("/ by zero")
                        }
                        if (filterValue.equals("")) {
                            return ApiEndpoints.endpointN
                        }
                        if ((if (filterValue.equals("")) 90 else 75) != 75) {
                            return ApiEndpoints.endpointAlt
                        }
                    }
                    10 -> {
                        if (filterValue.equals("")) {
                            val endpoint = ApiEndpoints.endpointI
                            val branch = flowCounterNext + 119
                            flowCounter = branch % 128
                            if (branch % 2 != 0) {
                                throw ArithmeticException("/ by zero")
                            }
                            return endpoint
                        }
                        if ((if (filterValue.equals("")) 89 else 21) != 21) {
                            val branch = flowCounter + 47
                            flowCounterNext = branch % 128
                            if ((if (branch % 2 == 0) 0 else 1) != 0) {
                                return ApiEndpoints.endpointO
                            }
                            throw NullPointerException()
                        }
                        if ((if (filterValue.equals("")) 0 else 1) == 0) {
                            return ApiEndpoints.endpointC
                        }
                    }
                    11 -> {
                        if (filterValue.equals("")) {
                            return ApiEndpoints.endpointJ
                        }
                        if (filterValue.equals("")) {
                            return ApiEndpoints.endpointP
                        }
                        if ((if (filterValue.equals("")) 36 else 71) != 71) {
                            return ApiEndpoints.endpointD
                        }
                    }
                    12 -> {
                        if (filterValue.equals("")) {
                            return ApiEndpoints.endpointK
                        }
                        if (filterValue.equals("")) {
                            return ApiEndpoints.endpointQ
                        }
                        if (filterValue.equals("")) {
                            return ApiEndpoints.endpointE
                        }
                    }
                }
            } else {
                if (filterValue.equals("")) {
                    return ApiEndpoints.endpointL
                }
                if (filterValue.equals("")) {
                    val branch = flowCounterNext + 45
                    flowCounter = branch % 128
                    return ApiEndpoints.endpointR
                }
                if (filterValue.equals("")) {
                    val branch = flowCounter + 57
                    flowCounterNext = branch % 128
                    return ApiEndpoints.endpointF
                }
            }
            // Fallback for any env outside the handled set, and for any group whose tests all
            // fail.
            return ApiEndpoints.endpointDefault
        }

        /**
         * Checks twice, once outside and once inside a lock on the class, so concurrent first
         * calls create a single instance and later calls skip the lock.
         */
        @JvmStatic
        fun getInstance(): ApiClient {
            if (instance == null) {
                synchronized(ApiClient::class.java) {
                    if (instance == null) {
                        instance = ApiClient()
                    }
                }
            }
            return instance!!
        }

        /**
         * Called from the companion init before this companion's decodeString is used.
         */
        @JvmStatic
        fun initXorKey() {
            xorKey = 2657107439804230643L
        }

        // Decodes an obfuscated string into out[0]
        @JvmStatic
        fun decodeString(encoded: String, seed: Int, out: Array<Any?>) {
            // decodeCounter starts at 1, so step is 12, which is even; next becomes 12 + 79 = 91,
            // which is odd, so decoding runs and decodeCounter becomes 91. Each stored value is
            // odd, which keeps step even and the decode path taken; an odd step throws instead.
            val step = decodeCounter + 11
            var next = step % 128
            if ((if (step % 2 != 0) 1 else 0) == 0) {
                next += 79
                decodeCounter = next % 128
                if (next % 2 != 0) {
                    val chars = encoded.toCharArray()
                    val state = CharPermuter()
                    // Same steps as ApiEndpoints.decodeString, but keyed by this companion's
                    // xorKey, so the same encoded text decodes differently here.
                    val permuted = CharPermuter.permuteChars(xorKey xor 0x38869b755d6c1ba6L, chars, seed)
                    state.index = 4
                    while (true) {
                        val index = state.index
                        if (index < permuted.size) {
                            val offset = index - 4
                            state.offset = offset
                            val mixed = (permuted[index].code xor permuted[index % 4].code).toLong()
                            val key = xorKey
                            val charValue = try {
                                var method = ResourceLoader.methodCache[-1895170189]
                                if (method == null) {
                                    val cls = ResourceLoader.loadClass(
                                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1166,
                                        (ViewConfiguration.getTouchSlop() shr 8) + 18,
                                        (android.os.Process.myTid() shr 22).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second: Byte = first
                                    val name = arrayOfNulls<Any>(1)
                                    // Resolves to the companion's decodeMethodName, ordered value
                                    // seed, position seed, length seed; a length seed of 0 gives a
                                    // one-byte name.
                                    decodeMethodName(second, first.toInt(), second.toInt(), name)
                                    method = cls.getMethod(
                                        name[0] as String,
                                        java.lang.Long.TYPE,
                                        java.lang.Long.TYPE,
                                        java.lang.Long.TYPE
                                    )
                                    ResourceLoader.methodCache[-1895170189] = method
                                }
                                (method as Method).invoke(null, mixed, offset.toLong(), key) as Char
                            } catch (t: Throwable) {
                                val cause = t.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw t
                            }
                            permuted[index] = charValue
                            try {
                                var method = ResourceLoader.methodCache[1149586404]
                                if (method == null) {
                                    val cls = ResourceLoader.loadClass(
                                        ImageFormat.getBitsPerPixel(0) + 836,
                                        ExpandableListView.getPackedPositionType(0L) + 19,
                                        (TextUtils.indexOf("", "", 0, 0) + 44773).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second: Byte = first
                                    val name = arrayOfNulls<Any>(1)
                                    // A value seed of 1 instead of 0 gives the state helper a
                                    // different one-byte name.
                                    decodeMethodName((second + 1).toByte(), first.toInt(), second.toInt(), name)
                                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    ResourceLoader.methodCache[1149586404] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (t: Throwable) {
                                val cause = t.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw t
                            }
                            continue
                        }
                        // Drops the four key chars, as the object's version does.
                        out[0] = String(permuted, 4, permuted.size - 4)
                        return
                    }
                }
                encoded.toCharArray()
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        // Builds a reflective method name from the byte table into out[0]
        @JvmStatic
        fun decodeMethodName(valueSeed: Byte, positionSeed: Int, lengthSeed: Int, out: Array<Any?>) {
            // position starts at 4 - positionSeed * 2 and size is 1 - lengthSeed * 3, so
            // lengthSeed must be 0 or negative. The pre-increment check stops after size bytes.
            var position = 4 - positionSeed * 2
            // The first byte is valueSeed * 4 + 107, and each later byte subtracts the next table
            // byte.
            var value = valueSeed * 4 + 107
            val table = byteTable
            val size = 1 - lengthSeed * 3
            val bytes = ByteArray(size)
            var index: Int
            // Without a table, the first value is replaced by size - position instead of the
            // seeded value, and position moves on by one.
            if (table == null) {
                var nextPosition = position
                nextPosition++
                value = -position + size
                index = 0
                position = nextPosition
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (++index == size) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val current = table!![position]
                position++
                value = -current + value
            }
        }

        /**
         * Called first in the companion init, so byteTable is set before initXorKey runs and
         * before any name lookup.
         */
        @JvmStatic
        fun initByteTable() {
            byteTable = byteArrayOf()
        }
    }
}
