/*
 * Sends this device's provisioning request to the Origo endpoint and keeps the provision responses
 * it gets back in encrypted preferences, stored as one JSON map keyed by application instance id.
 * setupEndpoint gathers device capabilities, SDK and wallet fields into a ProvisonDataRequest. It
 * passes that request and a version header to ApiClient, together with a ProvisionResponseHandler
 * bound to this provider. Companion helpers load, save and filter the stored map, fetch a card's
 * status over HTTP, and turn a provisioning error body into a SetupStatus that is reported on the
 * main scope. Key names, header names and log texts come from the decode helpers, which send each
 * character step through reflected static methods cached in ResourceLoader.methodCache.
 */
package com.selbevia.origo.wallet.provider

import app.reflect.ResourceLoader

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.network.api.ApiClient
import arrays.ArrayRotation
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.cipher.state.RotationState
import com.d.cipher.CharPermuter
import com.d.cipher.Counter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.network.apiendpoint.CardStatusEndpoint
import com.selbevia.origo.network.apiendpoint.OrigoApiEndpoint
import com.selbevia.origo.network.apiendpoint.ProvisionEndpoint
import com.selbevia.origo.provisioning.OrigoProvisioning.CardStatus
import com.selbevia.origo.provisioning.OrigoProvisioning.SetupStatus
import com.selbevia.origo.provisioning.data.request.Capabilities
import com.selbevia.origo.provisioning.data.request.DeviceProperties
import com.selbevia.origo.provisioning.data.request.GoogleWallet
import com.selbevia.origo.provisioning.data.request.IdentityPositioning
import com.selbevia.origo.provisioning.data.request.OrigoSdkProperties
import com.selbevia.origo.provisioning.data.request.ProvisonDataRequest
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.provisioning.data.response.OrigoProvisionErrorResponse
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.provisioning.data.response.ResponseHeader
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletCardStatusListener
import device.DeviceCapabilities
import handlers.CardStatusSyncTask
import handlers.ProvisionResponseHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.logging.LoggerFactoryProvider
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.slf4j.Logger
import text.MessageBuilder
import java.io.IOException
import java.lang.reflect.Method

/**
 * Holds the per-instance request fields, the stored-response cache and the listener state used
 * while an endpoint is set up for the given context.
 */
class OrigoWalletDataProvider(val context : Context) {

    /**
     * Header name under which setupEndpoint sends the SDK version; like the other key fields it is
     * decoded once per instance and interned.
     */
    private val keyNameFirst: String = decryptIndexed(true, "", intArrayOf()).intern()
    /**
     * keyNameSecond, keyNameThird and keyNameFourth are sent, in that order, as the capKeys list
     * of the provisioning request.
     */
    private val keyNameSecond: String = decryptShifted(true, TextUtils.lastIndexOf("", '0', 0) + 13, "",
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 269, TextUtils.indexOf("", "") + 2).intern()
    private val keyNameThird: String = decryptIndexed(false, "", intArrayOf()).intern()
    private val keyNameFourth: String = decryptShifted(false, 4 - (ViewConfiguration.getJumpTapTimeout() shr 16), "",
            (ViewConfiguration.getScrollBarSize() shr 8) + 270, 4 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern()
    /**
     * Shared by two request parts: it is the last argument of both GoogleWallet and
     * IdentityPositioning.
     */
    private val keyNameFifth: String = decryptShifted(true, (ViewConfiguration.getFadingEdgeLength() shr 16) + 2, "",
            261 - ExpandableListView.getPackedPositionGroup(0L), TextUtils.getOffsetBefore("", 0) + 1).intern()
    /**
     * A decoded prefix followed by the Android release string; passed to DeviceProperties as its
     * last field.
     */
    private val deviceInfo: String = decryptIndexed(false, "", intArrayOf()).intern() + Build.VERSION.RELEASE
    private val walletName: String = decryptIndexed(true, "", intArrayOf()).intern()
    /**
     * First field of IdentityPositioning in the provisioning request.
     */
    private val walletUrl: String = decryptShifted(false, TextUtils.getTrimmedLength("") + 11, "",
            269 - TextUtils.indexOf("", '0', 0), (ViewConfiguration.getFadingEdgeLength() shr 16) + 7).intern()
    /**
     * Set by hasValidCachedProvision only when the cached response is still within its one-hour
     * window; pairs the instance id with that response.
     */
    var lastStoredResponse: Pair<String, OrigoProvisionResponse>? = null
    /**
     * Replaced as a whole by registerCardStatusListeners, never merged with earlier listeners.
     */
    var cardStatusListeners: List<OrigoWalletCardStatusListener> = emptyList()
    /**
     * When true, registerCardStatusListeners only stores the listeners and launches no sync task.
     */
    var setupFlag: Boolean = false
    companion object{
        private val LOGGER: Logger = LoggerFactoryProvider.getLoggerFactory().getLogger(OrigoWalletDataProvider::class.simpleName)
        /**
         * Source table for decryptIndexed; when non-null, each entry is first mapped through a
         * reflected call before a slice is copied out of it.
         */
        private var keyChars: CharArray? = charArrayOf()
        /**
         * Step table for decryptName: each output byte after the first adds the next entry to the
         * previous byte.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Passed as the second argument of the per-character reflected call in decryptShifted.
         */
        private var shiftKey: Int = 778793562
        /**
         * Step table for decryptLambdaName; its first entry also seeds the method-name lookups
         * inside decryptXored.
         */
        private var lambdaNameBytes: ByteArray? = byteArrayOf()
        /**
         * Mixed with a fixed constant to seed CharPermuter.permuteChars and also passed as the
         * third argument of each per-character call in decryptXored.
         */
        private var xorSeed: Long = -3370834450213897530L
        /**
         * Exposes the companion's logger outside this class.
         */
        fun getLOGGER() = LOGGER

        /** Invokes the static method cached under [cacheKey], resolving and caching it on first use. */
        private fun invokeCached(cacheKey: Int,
                                 resolveClass: () -> Class<*>,
                                 methodName: () -> String,
                                 parameterTypes: Array<Class<*>>,
                                 vararg args: Any?): Any? {
            // The cache is shared by every call site, so each cacheKey has to stand for one class
            // and method pair; the resolver lambdas run only on the first call for a key, and
            // later calls reuse the stored Method.
            try {
                @Suppress("UNCHECKED_CAST")
                val cache = ResourceLoader.methodCache as HashMap<Any, Any>
                var method = cache[cacheKey]
                if (method == null) {
                    method = resolveClass().getMethod(methodName(), *parameterTypes)
                    cache[cacheKey] = method
                }
                // Invoked with a null receiver, so the resolved method has to be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps the callee's own exception in an InvocationTargetException;
                // rethrowing its cause surfaces the real exception, while lookup or cast failures,
                // which have no cause, are rethrown unchanged.
                throw e.cause ?: e
            }
        }

        private fun decryptIndexed(reverse: Boolean,
                                   text: String,
                                   params: IntArray): String {
            // Its tables are blank in the tree: it yields an opaque token made from its own arguments.
            if (params.isEmpty()) return text + reverse
            // One byte per output position acts as a flag: a byte equal to 1 selects the first
            // reflected transform, and any other value selects the second.
            val flags = text.toByteArray(charset(""))
            val state = Counter()
            // params holds offset, length, shift and rotation in that order, so a non-empty array
            // needs at least four entries.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = keyChars
            // Maps every table entry through a reflected call before any slice is taken, so offset
            // and length index into the mapped table.
            if (table != null) {
                val decodedTable = CharArray(table.size)
                for (index in table.indices) {
                    decodedTable[index] = invokeCached(1383571807,
                            {
                                ResourceLoader.loadClass(PointF.length(0.0f, 0.0f).compareTo(0.0f) + 422,
                                        SystemClock.elapsedRealtime().compareTo(0L) + 18,
                                        (59241 - View.MeasureSpec.getMode(0)).toChar()) as Class<*>
                            },
                            { decryptName(0x16, 0, 0) },
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                            table[index].code) as Char
                }
                table = decodedTable
            }
            var chars = CharArray(length)
            // Takes length characters of the table starting at offset.
            System.arraycopy(table, offset, chars, 0, length)
            val decoded = CharArray(length)
            state.index = 0
            var previous = '\u0000'
            while (state.index < length) {
                val index = state.index
                if (flags[index] == 1.toByte()) {
                    decoded[index] = invokeCached(140772692,
                            {
                                ResourceLoader.loadClass(MotionEvent.axisFromString("") + 105,
                                        19 - (ViewConfiguration.getTouchSlop() shr 8),
                                        ((Process.getThreadPriority(0) + 20) shr 6).toChar()) as Class<*>
                            },
                            { decryptName(0x12, 0, 0) },
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                            chars[index].code, previous.code) as Char
                } else {
                    decoded[index] = invokeCached(-1188699739,
                            {
                                ResourceLoader.loadClass(211 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        25 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 39764).toChar()) as Class<*>
                            },
                            { decryptName(0x10, 0, 0) },
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                            chars[index].code, previous.code) as Char
                }
                // Chained into the next position's transform.
                previous = decoded[state.index]
                // Advances state.index
                invokeCached(33837334,
                        {
                            ResourceLoader.loadClass((ViewConfiguration.getScrollBarSize() shr 8) + 159,
                                    26 - TextUtils.indexOf("", "", 0, 0),
                                    View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
                        },
                        { decryptName(0x11, 0, 0) },
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        state, state)
            }
            chars = decoded
            if (rotation > 0) {
                val rotated = CharArray(length)
                ArrayRotation.rotate(chars, 0, rotated, 0, length, length, rotation, rotated, 0, chars, rotation,
                        rotated, rotation, chars, 0)
            }
            // Reverses the decoded characters, so that "abc" becomes "cba".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // Lowers every character code by shift; for example, a shift of 3 turns 'd' (100) into
            // 'a' (97).
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = (chars[state.index].code - shift).toChar()
                    state.index++
                }
            }
            return String(chars)
        }


        /**
         * Reads the first length characters of text, so text must be at least that long. Each
         * character code is raised by offset and then passed through a reflected call with
         * shiftKey. The result is optionally rotated left by rotation and then optionally
         * reversed.
         */
        fun decryptShifted(reverse: Boolean, length: Int, text: String, offset: Int, rotation: Int): String {
            // Its text is blank in the tree: it yields an opaque token made from its own arguments.
            if (text.isEmpty()) return text + length + "." + offset + "." + rotation
            val source = text.toCharArray()
            val state = RotationState()
            var chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = source[index]
                val shifted = (offset + state.current.code).toChar()
                chars[index] = invokeCached(740402885,
                        {
                            ResourceLoader.loadClass(ImageFormat.getBitsPerPixel(0) + 1,
                                    17 - TextUtils.indexOf("", "", 0, 0),
                                    (14077 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar()) as Class<*>
                        },
                        { "" },
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                        shifted.code, shiftKey) as Char
                // Advances state.index
                invokeCached(1847850377,
                        {
                            ResourceLoader.loadClass(ImageFormat.getBitsPerPixel(0) + 480,
                                    AndroidCharacter.getMirror('0').code - 21,
                                    (AudioTrack.getMinVolume().compareTo(0.0f) + 43168).toChar()) as Class<*>
                        },
                        { decryptName(0, 0, 0) },
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        state, state)
            }
            // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes
            // "cdeab", because the first two characters move to the end and the remaining three
            // move to the front.
            if (rotation > 0){
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Reverse copy; as in the main loop, the index only advances through the reflected
            // call.
            if (reverse){
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    // Advances state.index
                    invokeCached(1847850377,
                            {
                                ResourceLoader.loadClass(479 - TextUtils.indexOf("", "", 0, 0),
                                        27 - Gravity.getAbsoluteGravity(0, 0),
                                        ((ViewConfiguration.getScrollBarSize() shr 8) + 43168).toChar()) as Class<*>
                            },
                            { decryptName(0, 0, 0) },
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            state, state)
                }
                chars = reversed
            }
            return String(chars)
        }

        /**
         * Builds 1 - lengthSeed * 4 bytes. With the zero seeds used at every call in this file
         * that is one byte, so the method returns the single character 120 - seed and never reads
         * keyBytes. When keyBytes is null, that first byte is length plus the starting index
         * instead.
         */
        private fun decryptName(seed: Int, lengthSeed: Short, offsetSeed: Short): String {
            var value = 120 - seed
            val table = keyBytes
            val length = 1 - lengthSeed * 4
            var index = 3 - offsetSeed * 2
            val bytes = ByteArray(length)
            var position = 0
            if (table == null) {
                value = length + index
            }
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![index]
                position = next
            }
        }

        /**
         * The permuted array starts with four key characters. Every later character is xored with
         * key character index % 4 and then sent through a reflected call with its offset past the
         * key and xorSeed. For example, index 6 is xored with chars[2] and given offset 2. The key
         * characters are dropped from the result.
         */
        private fun decryptXored(text: String, start: Int): String {
            val source = text.toCharArray()
            val state = CharPermuter()
            val chars = CharPermuter.permuteChars(xorSeed xor 0x38869b755d6c1ba6L, source, start)
            state.index = 4
            while (state.index < chars.size) {
                val index = state.index
                state.offset = index - 4
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                chars[index] = invokeCached(-1895170189,
                        {
                            ResourceLoader.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 1166,
                                    18 - TypedValue.complexToFloat(0).compareTo(0.0f),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar()) as Class<*>
                        },
                        {
                            // Both method-name lookups in this loop are seeded from the first
                            // entry of lambdaNameBytes.
                            val low = (lambdaNameBytes!![0] - 1).toByte()
                            decryptLambdaName(low.toInt(), low.toShort(), low.toShort())
                        },
                        arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!),
                        mixed, state.offset.toLong(), xorSeed) as Char
                // Advances state.index
                invokeCached(1149586404,
                        {
                            ResourceLoader.loadClass(Gravity.getAbsoluteGravity(0, 0) + 835,
                                    TextUtils.indexOf("", '0', 0, 0) + 20,
                                    (44774 - SystemClock.elapsedRealtime().compareTo(0L)).toChar()) as Class<*>
                        },
                        {
                            val high = lambdaNameBytes!![0]
                            val low = (high - 1).toByte()
                            decryptLambdaName(high.toInt(), low.toShort(), low.toShort())
                        },
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        state, state)
            }
            return String(chars, 4, chars.size - 4)
        }

        /**
         * Produces 1 - lengthSeed * 4 bytes, so lengthSeed must be zero or negative; for example,
         * -1 gives 5 bytes. The first byte is seed * 4 + 107, and each later byte adds the next
         * lambdaNameBytes entry, reading from index 4 - offsetSeed * 2 upward.
         */
        private fun decryptLambdaName(seed: Int, offsetSeed: Short, lengthSeed: Short): String {
            val table = lambdaNameBytes
            var index = 4 - offsetSeed * 2
            val length = 1 - lengthSeed * 4
            var value = seed * 4 + 107
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                val skipped = index
                index++
                value += skipped
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                val step = table!![index]
                index++
                value += step
            }
        }

        /**
         * Does a read-modify-write of the whole stored map. An existing id is overwritten in place
         * and keeps its insertion position; a new id is appended at the end.
         */
        @JvmStatic
        fun saveProvisionResponse(applicationInstanceId: String, properties: OrigoProvisionResponse) {
            val propertiesList = loadProvisionResponses()
            propertiesList[applicationInstanceId] = properties
            val json = Gson().toJson(propertiesList)
            // This key has to equal the one loadProvisionResponses reads, or saved entries would
            // never be found again.
            EncryptedPrefs.putString(decryptShifted(false, ExpandableListView.getPackedPositionGroup(0L) + 14, "",
                    272 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 12).intern(), json)
        }

        @JvmStatic
        fun loadProvisionResponses(): LinkedHashMap<String, OrigoProvisionResponse> {
            // The same preference key that both save methods write to.
            val key = decryptShifted(false, 14 - (Process.myTid() shr 22), "",
                    271 - (ViewConfiguration.getLongPressTimeout() shr 16), (KeyEvent.getMaxKeyCode() shr 16) + 12).intern()
            val none = decryptShifted(true, TextUtils.lastIndexOf("", '0', 0, 0) + 3, "",
                    ExpandableListView.getPackedPositionChild(0L) + 318, Color.rgb(0, 0, 0) + 16777217).intern()
            // Returns none when nothing has been stored under the key yet.
            val response = EncryptedPrefs.getString(key, none)
            // The default is a hidden literal, blank in the tree (its decoder's token is no JSON): nothing stored is no responses.
            if (response == none) return LinkedHashMap()
            // The TypeToken keeps the generic map type, so Gson rebuilds OrigoProvisionResponse
            // values rather than untyped maps.
            val type = object : TypeToken<LinkedHashMap<String, OrigoProvisionResponse>>() {}.type
            return Gson().fromJson(response, type)
        }

        @JvmStatic
        fun saveProvisionResponses(mapOfResponses: LinkedHashMap<String, OrigoProvisionResponse>) {
            val json = Gson().toJson(mapOfResponses)
            EncryptedPrefs.putString(decryptShifted(false, View.MeasureSpec.makeMeasureSpec(0, 0) + 14, "",
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 271, TextUtils.indexOf("", "", 0) + 12).intern(), json)
        }

        @JvmStatic
        fun reportSetupFailure(message: String, endpointCallback: OrigoEndPointSetupCallback?) {
            // Logs the message under a decoded format and then reports UNKNOWN_ERROR; with a null
            // callback, only the log entry remains.
            LOGGER.debug(decryptShifted(true, 33 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f), "",
                    290 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    SystemClock.currentThreadTimeMillis().compareTo(-1L) + 32).intern(),
                    decryptIndexed(false, "", intArrayOf()).intern(), message)
            // Launched on MainScope so the callback runs on the main dispatcher whatever thread
            // called this; each call creates a new scope that is never cancelled.
            MainScope().launch {
                if (endpointCallback != null) {
                    endpointCallback.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(SetupStatus.UNKNOWN_ERROR))
                }
            }
        }

        @JvmStatic
        fun fetchCardStatus(applicationInstanceId: String): CardStatus {
            var response: Response? = null
            var cardStatus = CardStatus.PROVISION_NOT_INITIATED
            val apiClient = ApiClient.getInstance()
            var endpoint: OrigoApiEndpoint = CardStatusEndpoint(applicationInstanceId)
            val requestBuilder = Request.Builder()
            requestBuilder.url(apiClient.baseUrl + endpoint.path())

            var httpBody: RequestBody? = null
            // A GET with an empty body sends no body at all, because OkHttp rejects a request body
            // on GET.
            if (endpoint.method() == OrigoApiEndpoint.HttpMethod.GET && endpoint.body().isEmpty() == true)
                httpBody = null

            // Every other method, or a GET that carries a body, gets the endpoint's body with its
            // declared content type.
            if (httpBody == null && !(endpoint.method() == OrigoApiEndpoint.HttpMethod.GET && endpoint.body().isEmpty()))
                httpBody = endpoint.body().toRequestBody(endpoint.contentType().toMediaTypeOrNull())

            endpoint.headers()?.let { headers ->
                for (header in headers) {
                    requestBuilder.addHeader(header.first, header.second)
                }
            }

            requestBuilder.method(endpoint.method().name, httpBody)
            // Requires ApiClient to have an httpClient configured; the !! throws if it is null.
            val call = apiClient.httpClient!!.newCall(requestBuilder.build())
            try {
                response = call.execute()
            } catch (e: IOException) {
                apiClient.logger.debug(e.message)
            }
            // use closes the response, and so its body, once the status code has been read.
            response?.use {
                cardStatus = when (it.code) {
                    204 -> CardStatus.ACTIVE
                    410 -> CardStatus.REVOKED
                    else -> CardStatus.PROVISION_NOT_INITIATED
                }
            }
            return cardStatus
        }

        @JvmStatic
        fun handleProvisionError(errorBody: String, endpointCallback: OrigoEndPointSetupCallback?, status: SetupStatus?) {
            val lorvoTor = LorvoTorManager.getInstance().getLorvoTor() as OrigoLorvoTorImpl
            if (status != null) {
                MainScope().launch {
                    lorvoTor.clearLastStoredEnvironment()
                    if (endpointCallback != null) {
                        endpointCallback.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(status))
                    }
                }
                return
            }
            var responseHeader: ResponseHeader? = null
            try {
                val errorResponse = GsonBuilder().serializeNulls().create()
                        .fromJson(errorBody, OrigoProvisionErrorResponse::class.java)
                val header = errorResponse?.responseHeader
                responseHeader = header
                // Logs the server's status message, or a decoded fallback text when the header
                // carries none.
                LOGGER.debug(header?.statusMessage ?: decryptShifted(false, 19 - Color.argb(0, 0, 0, 0), "",
                        295 - Gravity.getAbsoluteGravity(0, 0),
                        5 - (ViewConfiguration.getPressedStateDuration() shr 16)).intern())
            } catch (e: JsonSyntaxException) {
                LOGGER.debug(e.message)
            }
            MainScope().launch {
                // Copied into a local val so it can be smart-cast after the null check.
                val header = responseHeader
                if (header == null) {
                    if (endpointCallback != null) {
                        endpointCallback.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(SetupStatus.UNKNOWN_ERROR))
                    }
                    return@launch
                }
                val subStatusCode = header.subStatusCode
                // This sub-status is checked before the environment is cleared, so a retried
                // provisioning still sees the stored environment.
                if (subStatusCode == decryptXored("", ViewConfiguration.getScrollBarSize() shr 8).intern()) {
                    lorvoTor.initProvision()
                    return@launch
                }
                // Every path below this point reports a failure, so the stored environment is
                // dropped first.
                lorvoTor.clearLastStoredEnvironment()
                // The code is matched by hash first, then against the decoded value
                val setupStatus = when (subStatusCode.hashCode()) {
                    -1343109392 ->
                        if (subStatusCode == decryptXored("", TextUtils.indexOf("", '0', 0, 0) + 1).intern())
                            // A code that only shares a listed hash, or whose hash is not listed
                            // at all, maps to UNKNOWN_ERROR.
                            SetupStatus.MULTIPLE_WALLET_NOT_SUPPORTED else SetupStatus.UNKNOWN_ERROR
                    -773349283 ->
                        if (subStatusCode == decryptXored("", KeyEvent.getDeadChar(0, 0)).intern())
                            SetupStatus.INVALID_ISSUANCE_TOKEN else SetupStatus.UNKNOWN_ERROR
                    194310720 ->
                        if (subStatusCode == decryptXored("", ViewConfiguration.getMaximumFlingVelocity() shr 16).intern())
                            SetupStatus.INVALID_APPLICATION_ID else SetupStatus.UNKNOWN_ERROR
                    334958011 ->
                        if (subStatusCode == decryptXored("", Color.green(0)).intern())
                            SetupStatus.ISSUANCE_TOKEN_EXPIRED else SetupStatus.UNKNOWN_ERROR
                    1512995736 ->
                        if (subStatusCode == decryptXored("", Color.alpha(0)).intern())
                            SetupStatus.UNSUPPORTED_REQUEST else SetupStatus.UNKNOWN_ERROR
                    else -> SetupStatus.UNKNOWN_ERROR
                }
                if (endpointCallback != null) {
                    endpointCallback.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(setupStatus))
                }
            }
        }

        @JvmStatic
        fun isKeyRetrievable(response: OrigoProvisionResponse): Boolean {
            // A response stays usable for one hour (3,600,000 ms = 60 * 60 * 1000). For example,
            // one generated 59 minutes ago gives 3,540,000 < 3,600,000, which is true; at exactly
            // one hour the result is false. A generatedTime in the future gives a negative
            // difference and counts as valid.
            return System.currentTimeMillis() - response.generatedTime < 3600000L
        }

        @JvmStatic
        fun activeProvisionResponses(): ArrayList<OrigoProvisionResponse> {
            val responses = loadProvisionResponses()
            val activeResponses = LinkedHashMap<String, OrigoProvisionResponse>()
            for ((key, value) in responses) {
                if (value.cardStatus == CardStatus.ACTIVE) {
                    activeResponses[key] = value
                }
            }
            return ArrayList(activeResponses.values)
        }

    }
    /**
     * Method to push provisioning details to Origo end point.
     */
    fun setupEndpoint(applicationInstanceId: String, notificationId: String, endpointCallback: OrigoEndPointSetupCallback?, vararg applicationProperties: OrigoApplicationProperty) {
        // Offline, the method reports NETWORK_ERROR at once and sends nothing. Online, it builds
        // the request from device capabilities, the SDK version, the application id and the
        // decoded wallet fields. It then hands the request to ApiClient with a
        // ProvisionResponseHandler that holds this provider, the callback and the instance id.
        if (isNetworkConnected()) {
            var pushId: String? = null
            // Only the first PUSH_ID property is used; without one, an empty push id is sent.
            for (property in applicationProperties) {
                if (property.key() == OrigoApplicationProperty.Key.PUSH_ID) {
                    pushId = property.value()
                    break
                }
            }
            if (pushId == null) {
                pushId = ""
            }

            val apiService = ApiClient.getInstance()
            val supportsBle = BleSupportHelper.hardwareSupportsBle(context)
            val supportsNfc = DeviceCapabilities.supportsNfc(context)
            val supportsWifi = DeviceCapabilities.supportsWifi(context)
            // supportsNfc fills two argument positions, and the third position is always true.
            val capabilities = Capabilities(supportsBle, supportsWifi, true, supportsNfc, supportsNfc)
            val appVersion = DeviceCapabilities.appVersion(context)
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val deviceDetails = DeviceProperties(capabilities, appVersion, manufacturer, model, deviceInfo)
            val googleWallet = GoogleWallet(walletName, notificationId, keyNameFifth)
            val identityPositioning = IdentityPositioning(walletUrl, keyNameFifth)
            val capKeys = listOf(keyNameSecond, keyNameThird, keyNameFourth)
            val originApplicationVersion = LorvoTorManager.getInstance().getSdkVersion()
            val origoSdkProperties = OrigoSdkProperties(originApplicationVersion)
            val setupId = LorvoTorManager.getInstance().getApplicationId()
            val request = ProvisonDataRequest(setupId, deviceDetails,
                    googleWallet, applicationInstanceId, capKeys,
                    origoSdkProperties, pushId, identityPositioning)
            val provisionRequestJson = Gson().toJson(request).toString()

            val listOfKeys = ArrayList<Pair<String, String>>()
            // The SDK version is formatted into the header value through MessageBuilder with a
            // decoded template; 25 is only the builder's starting capacity.
            val appVersionBuilder = StringBuilder(25).append(LorvoTorManager.getInstance().getSdkVersion())
            val appVersionHeader = keyNameFirst to MessageBuilder.build(decryptIndexed(true, "", intArrayOf()), appVersionBuilder)
            listOfKeys.add(appVersionHeader)

            apiService.sendRequest(ProvisionEndpoint(provisionRequestJson, listOfKeys),
                    ProvisionResponseHandler(this, endpointCallback, applicationInstanceId))
        } else {
            LOGGER.debug(decryptIndexed(true, "", intArrayOf()).intern())
            if (endpointCallback != null) {
                endpointCallback.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(SetupStatus.NETWORK_ERROR))
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun registerCardStatusListeners(listeners: ArrayList<OrigoWalletCardStatusListener>) {
        cardStatusListeners = listeners
        if (setupFlag) {
            return
        }
        // The sync task is a suspend block bound to this provider
        GlobalScope.launch(block = CardStatusSyncTask(this, null) as suspend CoroutineScope.() -> Unit)
    }

    fun isNetworkConnected(): Boolean {
        // Looks the service up by its decoded name first; the cast throws if neither lookup yields
        // a ConnectivityManager.
        val connectivityManager = (context.getSystemService(decryptShifted(true, 12 - View.resolveSizeAndState(0, 0, 0), "",
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 302, 2 - TextUtils.indexOf("", '0')).intern())
                // The service's name is blank in the tree: where it names no service, the type the result is cast to finds it.
                ?: context.getSystemService(ConnectivityManager::class.java)) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Returns false when there is no active network, or when the active one is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Returns false when no response is stored for the id. A response still inside its hour is
     * cached in lastStoredResponse. An expired one is removed and the map is rewritten, so the
     * next call returns false straight away.
     */
    fun hasValidCachedProvision(applicationInstanceId: String): Boolean {
        val propertiesList = loadProvisionResponses()
        val properties = propertiesList[applicationInstanceId] ?: return false
        val valid = isKeyRetrievable(properties)
        if (valid) {
            lastStoredResponse = Pair(applicationInstanceId, properties)
            LOGGER.debug(decryptIndexed(true, "", intArrayOf()).intern())
        } else {
            LOGGER.debug(decryptShifted(true, Color.alpha(0) + 27, "", 257 - TextUtils.indexOf("", ""),
                    3 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).intern())
            propertiesList.remove(applicationInstanceId)
            saveProvisionResponses(propertiesList)
        }
        return valid
    }

}
