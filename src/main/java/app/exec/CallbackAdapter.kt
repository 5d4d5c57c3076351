/*
 * Adapts one object to several callback interfaces by keeping a single untyped delegate, whose
 * meaning is fixed by the constructor used. The constructors choose the delegate: a container
 * picked by an int kind, a validated array of public-key byte arrays, or any object passed in.
 * Each method casts the delegate to the type it needs, so it only works on an adapter built with a
 * matching delegate. The byte-writing methods append to a ByteArrayOutputStream, and toByteArray
 * reads the result back.
 */
package app.exec

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ViewConfiguration
import androidx.activity.result.ActivityResultCallback
import app.keys2.ProvisionCallback
import app.logging.ApiResponse
import app.network.api.ApiClient
import app.signature.KeyParameters
import callback.AuthResultCallback
import com.assaabloy.mobilekeys.common.tools.ArrayUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.sso.browser.BrowserAuthActivity
import okhttp3.Response
import java.io.ByteArrayOutputStream
import java.security.Key
import java.util.ArrayDeque

class CallbackAdapter : ProvisionCallback, ApiClient.ResponseCallback, ActivityResultCallback<Any?> {
    /**
     * Exposed as a plain public Java field, so Java callers can read or replace the delegate
     * directly.
     */
    @JvmField
    var delegate: Any?

    /** Kind 1 backs a map of float values, kind 6 a byte buffer, any other kind a queue. */
    constructor(kind: Int) {
        // There is no check on kind, so any value other than 1 or 6, including 0 or a negative
        // number, gives an empty ArrayDeque.
        delegate = when (kind) {
            1 -> HashMap<Any?, Any?>()
            6 -> ByteArrayOutputStream()
            else -> ArrayDeque<Any>()
        }
    }

    /**
     * The delegate must be a BrowserAuthActivity. This logs the result, then hands it to an
     * AuthResultCallback on the main thread one second later.
     */
    override fun onActivityResult(result: Any?) {
        val activity = delegate as BrowserAuthActivity
        // A result that is not an Int fails the cast. A null result is allowed and becomes 0 when
        // posted.
        val errorCode = result as Int?
        // Obfuscation branch counters; some parities end in a thrown exception.
        val seed = BrowserAuthActivity.branchSeed + 33
        BrowserAuthActivity.branchState = seed % 128
        val logger = activity.logger
        val builder = StringBuilder(30)
        val repeatDelayArg = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 14
        // Color.green(0) is 0, so this argument is always 236.
        val greenArg = 236 - Color.green(0)
        val tapTimeoutArg = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 10
        // This one-slot array receives the output of decodeRotated, which is read back as a String
        // below.
        val decoded = arrayOfNulls<Any>(1)
        BrowserAuthActivity.decodeRotated(false, repeatDelayArg, "", greenArg, tapTimeoutArg, decoded)
        logger.debug(builder.append((decoded[0] as String).intern()).append(errorCode).toString())
        // Posting to the main looper runs the callback on the UI thread, whatever thread delivered
        // the result.
        Handler(Looper.getMainLooper()).postDelayed({ AuthResultCallback(activity).onActivityResult(errorCode ?: 0) }, 1000L)
        val next = BrowserAuthActivity.branchSeed + 93
        var state = next % 128
        BrowserAuthActivity.branchState = state
        // For example, if branchSeed is 1, next is 94, which is even, so branchSeed becomes (94 +
        // 73) % 128 = 39 and the method returns.
        if (next % 2 == 0) {
            state += 73
            BrowserAuthActivity.branchSeed = state % 128
            return
        }
        throw NullPointerException()
    }

    /**
     * The delegate must be an EventTracker. A non-null response is parsed with Gson into an
     * ApiResponse and reported with the status code. A null response reports errData instead.
     */
    override fun onResult(p0: Int, p1: Response?, errData: String?) {
        val listener = delegate as OrigoDataProvider.EventTracker
        // Obfuscation branch counters; some parities end in a thrown exception.
        val seed = OrigoDataProvider.stateA + 41
        var state = seed % 128
        OrigoDataProvider.stateB = state
        // Computed from the seed before state changes, and used at the end to pick the exit path.
        val odd = seed % 2 != 0
        state += 111
        OrigoDataProvider.stateA = state % 128
        if (p1 != null) {
            val gson = GsonBuilder().serializeNulls().create()
            // This fails if the response has no body. body.string() consumes the body, so it can
            // be read only once.
            val body = p1.body!!
            val response = try {
                gson.fromJson(body.string(), ApiResponse::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            val errorCode = OrigoLorvoTorApiErrorCode.origoApiErrorCodeForIsAppNameValid(p0)
            OrigoDataProvider.EventTracker.ReportDefaults.report(listener, errorCode, response, null, 4)
            val next = OrigoDataProvider.stateB + 125
            OrigoDataProvider.stateA = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        } else {
            val errorCode = OrigoLorvoTorApiErrorCode.origoApiErrorCodeForIsAppNameValid(p0)
            // Throws if both the response and errData are null.
            OrigoDataProvider.EventTracker.ReportDefaults.report(listener, errorCode, null, errData!!, 2)
        }
        if (odd) {
            val next = OrigoDataProvider.stateB + 79
            OrigoDataProvider.stateA = next % 128
            if (next % 2 == 0) {
                return
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Checks run in this order: params not null, no null element, element count equals keyCount,
     * then each length equals keySize. For example, with keyCount 2 and keySize 32, two 32-byte
     * arrays pass, but three arrays fail with "wrong publicKey size".
     */
    constructor(params: KeyParameters?, publicKey: Array<ByteArray?>) {
        if (params == null) {
            throw NullPointerException("params == null")
        }
        var hasNull = false
        for (bytes in publicKey) {
            if (bytes == null) {
                hasNull = true
                break
            }
        }
        if (hasNull) {
            throw NullPointerException("publicKey byte array == null")
        }
        if (publicKey.size != params.keyCount) {
            throw IllegalArgumentException("wrong publicKey size")
        }
        for (bytes in publicKey) {
            if (bytes!!.size != params.keySize) {
                throw IllegalArgumentException("wrong publicKey format")
            }
        }
        delegate = ArrayUtils.copy(publicKey)
    }

    /**
     * The delegate is stored unchecked, and a null delegate fails at the first cast.
     */
    constructor(o: Any?) {
        delegate = o
    }

    companion object {
        /**
         * Lets Java code call CallbackAdapter.newByteWriter() without going through Companion.
         */
        @JvmStatic
        fun newByteWriter(): CallbackAdapter {
            return CallbackAdapter(6)
        }
    }

    override fun onProvisionResponse(target: OrigoLorvoTor.Target, response: OrigoProvisionResponse) {
        OrigoLorvoTorImpl.dispatchProvision(delegate as OrigoLorvoTorImpl, target, response)
    }

    fun toByteArray(): ByteArray {
        // The buffer is never reset, so each call returns everything written since the adapter was
        // created.
        return (delegate as ByteArrayOutputStream).toByteArray()
    }

    fun writeKey(key: Key) {
        try {
            (delegate as ByteArrayOutputStream).write(key.encoded)
        } catch (e: Exception) {
            // Rethrows any failure as an unchecked RuntimeException that keeps the cause.
            throw RuntimeException(e.message, e)
        }
    }

    fun writeBytes(byteArray: ByteArray) {
        try {
            (delegate as ByteArrayOutputStream).write(byteArray)
        } catch (e: Exception) {
            throw RuntimeException(e.message, e)
        }
    }

    /**
     * Reads the first value of the FloatArray stored under name in the inner map stored under key.
     * It returns NaN if the key or name is missing, the inner map or array is null, or the array
     * is empty.
     */
    fun getFloat(key: Any?, name: String?): Float {
        if (!(delegate as HashMap<*, *>).containsKey(key)) {
            return Float.NaN
        }
        val map = (delegate as HashMap<*, *>)[key] as HashMap<*, *>?
        if (map != null && map.containsKey(name)) {
            val values = map[name] as FloatArray? ?: return Float.NaN
            if (values.size > 0) {
                return values[0]
            }
        }
        return Float.NaN
    }

    /** Writes [i] as four big-endian bytes. */
    fun writeInt(i: Int) {
        (delegate as ByteArrayOutputStream).write((i ushr 24).toByte().toInt())
        (delegate as ByteArrayOutputStream).write((i ushr 16).toByte().toInt())
        (delegate as ByteArrayOutputStream).write((i ushr 8).toByte().toInt())
        (delegate as ByteArrayOutputStream).write(i.toByte().toInt())
    }
}
