/*
 * Builds a provisioning request from the device's capabilities, fixed text values and the caller's
 * push id, and posts it through ApiClient. It turns the server's reply, or a missing network, into
 * either initProvision or a SetupStatus failure passed to the setup callback. The instance fields
 * are computed once at construction by the companion's decoding helpers. Those helpers read static
 * tables that the companion initializer fills before any instance exists. Each helper resolves its
 * support methods by reflection on first use and keeps them in ResourceLoader.methodCache under
 * fixed integer keys, so later calls skip the lookup.
 */
package app.provisioning

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.keys4.CipherHelper
import app.logging.LoggerFactoryProvider
import app.network.api.ApiClient
import app.reflect.ResourceLoader
import app.keys2.ProvisionCallback
import app.provisioning.SetupResponseHandler
import text.MessageBuilder
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.d.cipher.CharPermuter
import com.d.cipher.Header
import com.d.cipher.Token
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.network.apiendpoint.ListPostEndpoint
import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.data.request.Capabilities
import com.selbevia.origo.provisioning.data.request.DeviceProperties
import com.selbevia.origo.provisioning.data.request.GoogleWallet
import com.selbevia.origo.provisioning.data.request.IdentityPositioning
import com.selbevia.origo.provisioning.data.request.OrigoSdkProperties
import com.selbevia.origo.provisioning.data.request.ProvisonDataRequest
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.provisioning.data.response.OrigoProvisionErrorResponse
import com.selbevia.origo.provisioning.data.response.ResponseHeader
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.slf4j.Logger
import java.lang.reflect.Method

class ProvisioningManager(val context: Context) {

    /**
     * Used only as the name of the single request parameter in requestProvisioning. The request
     * body's application id comes from LorvoTorManager instead. The key argument is 1 -
     * combineMeasuredStates(0, 0), and combining two zero states gives 0, so the key is 1. The
     * result is interned, so equal values share one instance.
     */
    val applicationId: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeString("", 1 - View.combineMeasuredStates(0, 0), out)
        (out[0] as String).intern()
    }
    /**
     * This field, sdkVersion and packageName are placed, in that order, into the supportedTenants
     * list of the request body.
     */
    val tenantId: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeMasked(false, "", intArrayOf(), out)
        (out[0] as String).intern()
    }
    val sdkVersion: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeMasked(false, "", intArrayOf(), out)
        (out[0] as String).intern()
    }

    val packageName: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeMasked(true, "", intArrayOf(), out)
        (out[0] as String).intern()
    }
    /**
     * Shared by GoogleWallet as its third argument and by IdentityPositioning as its second.
     * compareTo returns -1, 0 or 1 depending on the device's global action key timeout.
     */
    val walletId: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeString("", ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), out)
        (out[0] as String).intern()
    }
    /**
     * Holds a decoded prefix followed directly by Build.VERSION.RELEASE, with no separator added.
     * The capacity of 24 is only a starting size; the builder grows for longer text.
     */
    val deviceInfo: String = run {
        val release = Build.VERSION.RELEASE
        val builder = StringBuilder(24)
        val out = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, out)
        builder.append((out[0] as String).intern()).append(release).toString()
    }
    /**
     * Passed as the first GoogleWallet argument. The second argument there is always an empty
     * literal.
     */
    val walletName: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeMasked(false, "", intArrayOf(), out)
        (out[0] as String).intern()
    }
    /**
     * Paired with walletId in IdentityPositioning.
     */
    val identityId: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeMasked(true, "", intArrayOf(), out)
        (out[0] as String).intern()
    }

    /**
     * Either sends one request whose reply goes to SetupResponseHandler, or reports NETWORK_ERROR
     * straight away. The offline failure is delivered synchronously on the calling thread, unlike
     * the companion's reports, which go through MainScope. The token is copied into the request
     * body unchanged. requestCallback is never called here; it is only handed to the response
     * handler.
     */
    fun requestProvisioning(
        token: String,

        originCallback: OrigoEndPointSetupCallback?,
        appProperties: Array<out OrigoApplicationProperty>,
        requestCallback: ProvisionCallback
    ) {
        if (hasConnectivity(context)) {
            var pushIdProperty: OrigoApplicationProperty? = null
            // Only the first PUSH_ID property is used; the break ignores any later duplicates.
            for (property in appProperties) {
                if (property.key() == OrigoApplicationProperty.Key.PUSH_ID) {
                    pushIdProperty = property
                    break
                }
            }
            // A missing PUSH_ID property, or one with a null value, falls back to an empty string.
            // The request is still sent in that case.
            val fcmToken: String = pushIdProperty?.value() ?: ""
            val apiClient = ApiClient.getInstance()
            val hardwareSupportsBle = BleSupportHelper.hardwareSupportsBle(context)
            val supportsSecureElement = CipherHelper.supportsSecureElement(context)
            val supportsNfc = CipherHelper.supportsNfc(context)
            // The Capabilities arguments are BLE hardware, NFC, a constant true, and the
            // secure-element result, which is passed twice in the fourth and fifth positions.
            val deviceProperties = DeviceProperties(
                Capabilities(
                    hardwareSupportsBle,
                    supportsNfc,
                    true,
                    supportsSecureElement,
                    supportsSecureElement
                ),
                CipherHelper.getDeviceId(context),
                Build.MANUFACTURER,
                Build.MODEL,
                deviceInfo
            )
            val googleWallet = GoogleWallet(walletName, "", walletId)
            val identityPositioning = IdentityPositioning(identityId, walletId)
            val supportedTenants = arrayOf(tenantId, sdkVersion, packageName).toList()
            val sdkProperties = OrigoSdkProperties(
                LorvoTorManager.getInstance().getSdkVersion()
            )
            val provisionDataRequest = ProvisonDataRequest(
                LorvoTorManager.getInstance().getApplicationId(),
                deviceProperties,
                googleWallet,
                token,
                supportedTenants,
                sdkProperties,
                fcmToken,
                identityPositioning
            )
            // Default Gson settings leave null fields out of the JSON body.
            val jsonData = Gson().toJson(provisionDataRequest).toString()
            val parameters = ArrayList<Pair<String, String>>()
            // The header value starts with the SDK version. MessageBuilder.build then combines it
            // with the decoded text.
            val headerBuilder = StringBuilder(25).append(LorvoTorManager.getInstance().getSdkVersion())
            val headerOut = arrayOfNulls<Any>(1)
            decodeMasked(true, "", intArrayOf(), headerOut)
            // The only parameter uses applicationId as its name.
            parameters.add(Pair(applicationId, MessageBuilder.build(headerOut[0] as String, headerBuilder)))
            // A new SetupResponseHandler is built for each call. It holds this manager and both
            // callbacks, so the reply can reach them later.
            apiClient.sendRequest(
                ListPostEndpoint(jsonData, parameters),
                SetupResponseHandler(this, originCallback, requestCallback)
            )
            // Ends the call here, so the failure path below runs only when hasConnectivity
            // returned false.
            return
        }
        val out = arrayOfNulls<Any>(1)
        // combineMeasuredStates(0, 0) is 0, so the key here is 1.
        decodeString("", View.combineMeasuredStates(0, 0) + 1, out)
        logger.debug((out[0] as String).intern())
        // A null callback leaves the failure only in the debug log.
        originCallback?.let {
            it.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.NETWORK_ERROR))
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected. No active
     * network at all gives false. The service name is decoded with a key chosen by the sign of the
     * scroll friction: 1 when positive, 0 when zero, -1 when negative.
     */
    private fun hasConnectivity(context: Context): Boolean {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val out = arrayOfNulls<Any>(1)
        decodeString("", if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1, out)
        val cm = context.getSystemService((out[0] as String).intern()) as ConnectivityManager
        val net = cm.activeNetworkInfo
        return net != null && net.isConnected
    }


    /**
     * The property initializers run first, then the init block fills the tables, and only then is
     * logger created. Because of this order, every decode, including the ones behind the instance
     * fields, sees the tables already set.
     */
    companion object {
        /**
         * Starts at 0 and is replaced by initStringTables. decodeString XORs it with a constant
         * before permuting, and also passes it unchanged as the seed for each character.
         */
        var stringKey: Long = 0L
        /**
         * Read by decodeName as a list of byte steps. Its size also seeds the name lookup inside
         * decodeString.
         */
        var nameTable: ByteArray? = null
        /**
         * Source table for decodeMasked, which maps it in full and then copies out one slice.
         */
        var charTable: CharArray? = null

        init {
            initNameTable()
            initStringTables()
        }

        val logger: Logger = LoggerFactoryProvider.getLoggerFactory().getLogger(
            ProvisioningManager::class.simpleName
        )

        /**
         * Has three outcomes. A non-null errorCode clears the stored environment and reports that
         * status. A parsed sub status equal to one decoded value calls initProvision. Anything
         * else clears the environment and reports a mapped SetupStatus, with UNKNOWN_ERROR as the
         * fallback. Every callback and SDK call runs inside a MainScope coroutine, so it runs on
         * the main dispatcher, not the calling thread.
         */
        fun onSetupResult(
            errorJson: String,
            originCallback: OrigoEndPointSetupCallback?,
            errorCode: OrigoProvisioning.SetupStatus?
        ) {
            val instance = LorvoTorManager.getInstance()
            // The cast needs the SDK instance to be OrigoLorvoTorImpl; any other type throws
            // ClassCastException before any callback is made.
            val mkSdkInterface = instance.getLorvoTor() as OrigoLorvoTorImpl
            // An explicit status skips JSON parsing entirely, so errorJson is ignored on this
            // path.
            if (errorCode != null) {
                MainScope().launch {
                    mkSdkInterface.clearLastStoredEnvironment()
                    originCallback?.let {
                        it.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(errorCode))
                    }
                }
                return
            }
            // Stays null when the JSON is malformed, when Gson returns null for empty input, or
            // when the response has no header. All three cases end in UNKNOWN_ERROR below.
            var subErrorCode: ResponseHeader? = null

            try {
                // serializeNulls only changes how Gson writes JSON; when reading, absent fields
                // simply stay null.
                val response = GsonBuilder().serializeNulls().create().fromJson(
                    errorJson,
                    OrigoProvisionErrorResponse::class.java
                )
                val header = response?.responseHeader
                subErrorCode = header
                // A header without a status message logs a decoded fallback text instead.
                val statusMessage = header?.statusMessage ?: run {
                    val out = arrayOfNulls<Any>(1)
                    decodeString("", Process.getElapsedCpuTime().compareTo(0L), out)
                    (out[0] as String).intern()
                }
                logger.debug(statusMessage)
            } catch (ex: JsonSyntaxException) {
                // A syntax error is only logged. The flow continues with a null header, which
                // leads to the UNKNOWN_ERROR report.
                logger.debug(ex.message)
            }
            MainScope().launch {
                // Copied into a local val so the smart cast to non-null holds inside the
                // coroutine.
                val header = subErrorCode
                if (header == null) {
                    originCallback?.let {
                        it.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.UNKNOWN_ERROR))
                    }
                } else {
                    val subCode = header.subStatusCode
                    val provisionOut = arrayOfNulls<Any>(1)
                    // Decodes the one sub status that counts as success. The char argument is
                    // 30734, because lastIndexOf on an empty string returns -1. getMaxKeyCode()
                    // shr 16 is 0 for any key code below 65536.
                    ResponseHandler.decryptWithKey(
                        (30733 - TextUtils.lastIndexOf("", '0', 0)).toChar(), "", "",
                        KeyEvent.getMaxKeyCode() shr 16, provisionOut
                    )
                    if (subCode == (provisionOut[0] as String).intern()) {
                        // On success no callback is made here; setup continues through
                        // initProvision.
                        mkSdkInterface.initProvision()
                    } else {
                        // Every non-success sub status clears the stored environment before its
                        // failure is reported.
                        mkSdkInterface.clearLastStoredEnvironment()
                        val caseOut = arrayOfNulls<Any>(1)
                        // Matches on the hash first and only decodes the candidate string
                        val status = when (subCode.hashCode()) {
                            -1343109392 -> {
                                ResponseHandler.decryptWithKey(
                                    TextUtils.getOffsetBefore("", 0).toChar(), "", "",
                                    1 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L), caseOut
                                )
                                if (subCode == (caseOut[0] as String).intern()) {
                                    OrigoProvisioning.SetupStatus.MULTIPLE_WALLET_NOT_SUPPORTED
                                } else {
                                    OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                                }
                            }
                            -773349283 -> {
                                ResponseHandler.decryptWithKey(
                                    ExpandableListView.getPackedPositionGroup(0L).toChar(), "", "",
                                    ViewConfiguration.getFadingEdgeLength() shr 16, caseOut
                                )
                                if (subCode == (caseOut[0] as String).intern()) {
                                    OrigoProvisioning.SetupStatus.INVALID_ISSUANCE_TOKEN
                                } else {
                                    OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                                }
                            }
                            194310720 -> {
                                ResponseHandler.decryptWithKey(
                                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(), "", "",
                                    ViewConfiguration.getMaximumFlingVelocity() shr 16, caseOut
                                )
                                if (subCode == (caseOut[0] as String).intern()) {
                                    OrigoProvisioning.SetupStatus.INVALID_APPLICATION_ID
                                } else {
                                    OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                                }
                            }
                            334958011 -> {
                                // getAbsoluteGravity(0, 0) is 0. The shift is -1 - (-1) = 0,
                                // because lastIndexOf finds nothing in an empty string.
                                ResponseHandler.decryptWithKey(
                                    Gravity.getAbsoluteGravity(0, 0).toChar(), "", "",
                                    -1 - TextUtils.lastIndexOf("", '0'), caseOut
                                )
                                if (subCode == (caseOut[0] as String).intern()) {
                                    OrigoProvisioning.SetupStatus.ISSUANCE_TOKEN_EXPIRED
                                } else {
                                    OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                                }
                            }
                            1512995736 -> {
                                ResponseHandler.decryptWithKey(
                                    (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(), "", "",
                                    ViewConfiguration.getDoubleTapTimeout() shr 16, caseOut
                                )
                                if (subCode == (caseOut[0] as String).intern()) {
                                    OrigoProvisioning.SetupStatus.UNSUPPORTED_REQUEST
                                } else {
                                    OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                                }
                            }
                            else -> OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                        }
                        // Runs after clearLastStoredEnvironment within the same coroutine, so the
                        // callback always sees the environment already cleared.
                        originCallback?.let {
                            it.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(status))
                        }
                    }
                }
            }
        }

        /**
         * Called once from the companion init, so stringKey and charTable are set before any
         * decodeString or decodeMasked call.
         */
        fun initStringTables() {
            stringKey = 4915291756092303587L
            charTable = charArrayOf()
        }

        /**
         * Always reports UNKNOWN_ERROR, whatever the token. fcmToken is passed as an SLF4J
         * argument, so it is filled into the decoded message's placeholder only when debug logging
         * is enabled.
         */
        fun notifyError(
            fcmToken: String,
            originCallback: OrigoEndPointSetupCallback?
        ) {
            val out = arrayOfNulls<Any>(1)
            decodeString("", 1 - TextUtils.getCapsMode("", 0, 0), out)
            // The message is decoded with key 1, because getCapsMode on an empty string returns 0.
            logger.debug((out[0] as String).intern(), fcmToken)
            MainScope().launch {
                originCallback?.let {
                    it.onEndPointSetupFailure(OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.UNKNOWN_ERROR))
                }
            }

        }

        /**
         * Called from the companion init before initStringTables, so decodeName always has its
         * table set.
         */
        fun initNameTable() {
            nameTable = byteArrayOf()
        }

        // Decodes a string whose first four chars act as the key for the rest
        fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
            if (encoded.length < 4) { out[0] = ""; return } // blank table: nothing to decode
            val source = encoded.toCharArray()
            val permuter = CharPermuter()
            // The permuted chars keep four leading key chars. Every later char is decoded against
            // them.
            val chars = CharPermuter.permuteChars(stringKey xor 0x38869b755d6c1ba6L, source, key)
            // Decoding starts after the four key chars; offset is the position within the output.
            permuter.index = 4
            while (permuter.index < chars.size) {
                val index = permuter.index
                val offset = index - 4
                permuter.offset = offset
                // index % 4 cycles through the four key chars. For example, index 4 uses key char
                // 0, and index 7 uses key char 3.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val position = offset.toLong()
                val seed = stringKey
                val cache = ResourceLoader.methodCache
                val decodedChar: Char = try {
                    // Only the first decoded char pays for loading the class and resolving the
                    // method name. Later chars and later calls reuse the cached Method.
                    var method = cache.get(-1895170189)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            1166 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                            Color.rgb(0, 0, 0) + 16777234,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        // Both name seeds come from the size of nameTable, with lengthSeed four
                        // below offsetSeed.
                        val offsetSeed = nameTable!!.size.toByte()
                        val lengthSeed = (offsetSeed - 4).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(offsetSeed, lengthSeed, lengthSeed.toShort(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache.put(-1895170189, method)
                    }
                    (method as Method).invoke(null, mixed, position, seed) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException that reflection adds, so callers see
                    // the underlying exception.
                    throw e.cause ?: e
                }
                chars[index] = decodedChar
                // This call receives the permuter twice and is the only step in the loop that
                // changes permuter.index. The loop ends only because it advances the index.
                try {
                    var method = cache.get(1149586404)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 834,
                            19 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (View.getDefaultSize(0, 0) + 44773).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(1149586404, method)
                    }
                    (method as Method).invoke(null, permuter, permuter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four key chars; for example, a 10-char source yields a 6-char string.
            out[0] = String(chars, 4, chars.size - 4)
        }

        // Decodes a slice of the char table, then applies the mask, rotation, reversal and shift
        fun decodeMasked(reverse: Boolean, mask: String, params: IntArray, out: Array<Any?>) {
            if (params.isEmpty()) { out[0] = ""; return } // blank table: nothing to decode
            val bytes: ByteArray? = mask.toByteArray(charset(""))
            val header = Header()
            // params holds start, length, shift and rotation, in that order; all four entries are
            // read.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // Every char of the table is mapped through the one-argument method before slicing, so
            // the slice uses mapped chars, not raw ones.
            if (table != null) {
                val mapped = CharArray(table.size)
                var index = 0
                while (index < table.size) {
                    val mappedChar: Char = try {
                        val cache = ResourceLoader.methodCache
                        var method = cache.get(1383571807)
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                View.combineMeasuredStates(0, 0) + 422,
                                View.resolveSizeAndState(0, 0, 0) + 19,
                                (Process.getElapsedCpuTime().compareTo(0L) + 59240).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(13, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(1383571807, method)
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies table[start until start + length], so start + length must not exceed the
            // table size.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val masked = CharArray(length)
                header.index = 0
                var previous = '\u0000'
                // A mask byte of 1 picks one combiner, and any other value picks the second. Both
                // take the current char and the previous output char, so each result depends on
                // the one before it.
                while (header.index < length) {
                    val index = header.index
                    if (bytes[index].toInt() == 1) {
                        masked[index] = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache.get(140772692)
                            if (method == null) {
                                val cls = ResourceLoader.loadClass(
                                    104 - View.combineMeasuredStates(0, 0),
                                    MotionEvent.axisFromString("") + 20,
                                    (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(9, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(140772692, method)
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        masked[index] = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache.get(-1188699739)
                            if (method == null) {
                                val cls = ResourceLoader.loadClass(
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 212,
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 25,
                                    (TextUtils.indexOf("", '0', 0) + 39765).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(7, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(-1188699739, method)
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = masked[header.index]
                    // This call is the only thing that advances header.index, so the masking loop
                    // depends on it to end.
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache.get(33837334)
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 160,
                                26 - View.MeasureSpec.getMode(0),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(8, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache.put(33837334, method)
                        }
                        (method as Method).invoke(null, header, header)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = masked
            }
            // Rotates left by rotation places. For example, "abcde" with rotation 2 becomes
            // "cdeab": the last three slots receive "ab", then the front receives "cde". Rotation
            // must not exceed length.
            if (rotation > 0) {
                val rotated = CharArray(length)
                System.arraycopy(chars, 0, rotated, 0, length)
                System.arraycopy(rotated, 0, chars, length - rotation, rotation)
                System.arraycopy(rotated, rotation, chars, 0, length - rotation)
            }
            // Reverses the chars, and header.index tracks the loop index as it goes. For example,
            // "abc" becomes "cba".
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    header.index = index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            // Subtracts shift from each char code. For example, 'd' (100) with shift 3 becomes 'a'
            // (97).
            if (shift > 0) {
                header.index = 0
                while (header.index < length) {
                    val index = header.index
                    chars[index] = (chars[index].code - shift).toChar()
                    header.index = index + 1
                }
            }
            out[0] = String(chars)
        }

        // Builds a reflective method name from the name table
        fun decodeName(offsetSeed: Byte, lengthSeed: Byte, indexSeed: Short, out: Array<Any?>) {
            val table = nameTable
            // The first byte is 111 - offsetSeed. Each later byte subtracts the next table entry
            // from the running value.
            var value = 111 - offsetSeed
            var index = indexSeed * 3 + 4
            // With lengthSeed 0 the length is 1, so the loop stores one byte and returns without
            // reading the table.
            val length = lengthSeed * 3 + 1
            val bytes = ByteArray(length)
            var position = 0
            // Without a table, the start value drops by length and the index moves one ahead.
            if (table == null) {
                value += -length
                index++
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has exactly
                    // length chars.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![index]
                position = next
                index++
            }
        }

    }

    /**
     * Holds the key material used by decryptWithKey, which produces the sub status strings that
     * onSetupResult compares against.
     */
    private object ResponseHandler {
        private var keyBytes: ByteArray? = null
        private const val keyInt: Int = 1180307146
        private const val keyLong: Long = -8456772567366638643L
        private const val keyChar: Char = '\ue3cd'
        /**
         * Only its low three bits are used: 233 and 7 is 1, so one name lookup gets valueSeed 1
         * and sizeSeed 0.
         */
        private var seedByte: Int = 0

        init {
            initDecodeTables()
        }

        /**
         * Builds a method name byte by byte. The first byte is valueSeed + 65, and each later byte
         * subtracts the next keyBytes entry. The length is 1 - lengthSeed * 4, so lengthSeed 0
         * gives a single byte and no table read.
         */
        fun decodeIdent(lengthSeed: Byte, offsetSeed: Byte, valueSeed: Short, out: Array<Any?>) {
            var index = 4 - offsetSeed * 3
            val table = keyBytes
            var value = valueSeed + 65
            val length = 1 - lengthSeed * 4
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            // Without a table, the index moves one ahead and the start value becomes last minus
            // value.
            if (table == null) {
                index++
                value = last + -value
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![index]
                index++
                value += -step
            }
        }

        /**
         * Runs from the object's init block, so keyBytes and seedByte are set before the first
         * decodeIdent call.
         */
        fun initDecodeTables() {
            keyBytes = byteArrayOf()
            seedByte = 233
        }

        /**
         * Decodes data one char at a time. Two reflective calls read a table index and a key index
         * from token. A third updates token from the mixed key and the table char. A fourth
         * computes a replacement char. The output char is then token.value XORed with the data
         * char and constants built from the key fields. Because tableChars and keyChars are
         * rewritten at each step, every char depends on all the chars before it.
         */
        fun decryptWithKey(arg1: Char, data: String, key: String, shift: Int, out: Array<Any?>) {
            val keySource = key.toCharArray()
            val dataChars = data.toCharArray()
            val tableSource = "".toCharArray()
            val token = Token()
            val keyChars = CharArray(keySource.size)
            val tableChars = CharArray(tableSource.size)
            System.arraycopy(keySource, 0, keyChars, 0, keySource.size)
            System.arraycopy(tableSource, 0, tableChars, 0, tableSource.size)
            keyChars[0] = (keyChars[0].code xor arg1.code).toChar()
            tableChars[2] = tableChars[2] + shift.toChar().code
            val decoded = CharArray(dataChars.size)
            token.position = 0
            while (token.position < dataChars.size) {
                val cache = ResourceLoader.methodCache
                val tableIndex: Int = try {
                    var method = cache.get(868111226)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 713,
                            ExpandableListView.getPackedPositionChild(0L) + 20,
                            (TextUtils.indexOf("", "", 0) + 17964).toChar()
                        ) as Class<*>
                        // With seedByte 233, valueSeed is 1 and sizeSeed is 0, so the name has one
                        // byte.
                        val valueSeed = (seedByte and 7).toByte()
                        val sizeSeed = (valueSeed - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeIdent(sizeSeed, sizeSeed, valueSeed.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        cache.put(868111226, method)
                    }
                    (method as Method).invoke(null, token) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyIndex: Int = try {
                    var method = cache.get(-1543929734)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 1107,
                            20 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeIdent(0, 0, 3, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java)
                        cache.put(-1543929734, method)
                    }
                    (method as Method).invoke(null, token) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position % 4 cycles through the first four key chars; for example, position 5
                // uses keyChars[1].
                val mixedKey = keyChars[token.position % 4].code * 32718
                val tableChar = tableChars[tableIndex]
                try {
                    var method = cache.get(-706639657)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 1165,
                            TextUtils.indexOf("", '0', 0) + 19,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeIdent(0, 0, 0, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-706639657, method)
                    }
                    (method as Method).invoke(null, token, mixedKey, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Reads the key char and table char before they are overwritten below; swapping
                // this order would change every following char.
                val mixedIndex = keyChars[keyIndex].code * 32718
                val indexChar = tableChars[tableIndex]
                val replaced: Char = try {
                    var method = cache.get(882554922)
                    if (method == null) {
                        val cls = ResourceLoader.loadClass(
                            View.getDefaultSize(0, 0) + 287,
                            View.resolveSizeAndState(0, 0, 0) + 26,
                            (37479 - Color.green(0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeIdent(0, 0, 7, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(882554922, method)
                    }
                    (method as Method).invoke(null, mixedIndex, indexChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Updates both tables at keyIndex, so later positions see the new values.
                tableChars[keyIndex] = replaced
                keyChars[keyIndex] = token.value
                val current = keyChars[keyIndex]
                val position = token.position
                // The result keeps only the low 16 bits after the XOR chain, through
                // toInt().toChar().
                decoded[position] = (current.code.toLong() xor dataChars[position].code.toLong()
                        xor (keyLong xor -0x755c7dd818281c33L)
                        xor (keyInt.toLong() xor -0x755c7dd818281c33L).toInt().toLong()
                        xor (keyChar.code.toLong() xor -0x755c7dd818281c33L).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // token.position is also read by the reflective calls, so it advances only after
                // the whole step is done.
                token.position = position + 1
            }
            out[0] = String(decoded)
        }
    }
}
