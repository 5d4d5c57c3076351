/*
 * Provides one callback object that serves three roles, chosen by what is stored in target. Used
 * as an ECDH agreement, it holds a private EC key and derives a cofactor shared secret. Used as a
 * task listener, it turns a Play Services task result into a setup status for an
 * OrigoWalletHealthCallback. Used as an API response callback, it parses a JSON body into
 * ProvisioningSyncInfo and hands it to an AnalyticsHost. Each role casts target to its own type,
 * so target must be set to the matching object before that role's method is called.
 */
package app.registry

import android.text.AndroidCharacter
import android.text.TextUtils
import org.bouncycastle.crypto.CipherParameters
import app.crypto.KeyParamsReceiver
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import app.location.ProvisioningSyncInfo
import app.network.api.ApiClient
import app.typeadapters.Disposable
import app.typeadapters.MapAdapter
import app.typeadapters.RecursiveTypeAdapter
import app.typeadapters.TypedAdapter
import app.util.StringDecoder
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.GsonBuilder
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.OrigoProvisioning.SetupStatus
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.wallet.listener.OrigoWalletHealthCallback
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import okhttp3.Response

class WalletSetupCallbacks : ApiClient.ResponseCallback,
    OnCompleteListener<Any?>, KeyParamsReceiver, Disposable {

    /**
     * Holds the object each role casts. If it holds a different type, the cast throws
     * ClassCastException.
     */
    @JvmField
    var target: Any? = null

    constructor() {
        // Keeps the two-adapter constructor and checks that it can be invoked
        try {
            // The resolved constructor is stored in target. The instance built on the next line is
            // not kept.
            val constructor = MapAdapter::class.java.getConstructor(TypedAdapter::class.java, TypedAdapter::class.java)
            target = constructor
            constructor.newInstance(RecursiveTypeAdapter<Any>(), RecursiveTypeAdapter<Any>())
        } catch (e: NoSuchMethodException) {
            // All four reflection failures are rethrown as IllegalArgumentException, with the
            // original exception as the cause.
            throw IllegalArgumentException(e)
        } catch (e: InvocationTargetException) {
            throw IllegalArgumentException(e)
        } catch (e: IllegalAccessException) {
            throw IllegalArgumentException(e)
        } catch (e: InstantiationException) {
            throw IllegalArgumentException(e)
        }
    }

    // Mode 3 leaves the target unset
    constructor(mode: Int) {
        // Any other mode starts with a new empty list.
        if (mode != 3) {
            target = ArrayList<Any?>()
        }
    }

    constructor(target: Any?) {
        this.target = target
    }

    /**
     * Multiplies the private scalar by the cofactor modulo n, applies the result to the peer point
     * and returns the affine x coordinate. For example, h=4, d=5 and n=7 give q=20 mod 7=6.
     */
    override fun calculateAgreement(publicPoint: ECPublicKeyParameters): BigInteger {
        val dhParams = (target as ECPrivateKeyParameters).parameters
        // Keys from different domain parameters cannot agree, so the call fails before any
        // arithmetic is done.
        if (!dhParams.equals(publicPoint.parameters)) {
            throw IllegalStateException("ECDHC public key has wrong domain parameters")
        } else {
            val cofactor = dhParams.h
            val key = (target as ECPrivateKeyParameters).d
            val q = cofactor.multiply(key).mod(dhParams.n)
            val curve = dhParams.curve
            val point = publicPoint.q
            if (!curve.equals(point.curve)) {
                throw IllegalArgumentException("Point must be on the same curve")
            }
            // The detached point is imported into this curve's representation before it is
            // multiplied.
            val imported = curve.importPoint(point.detachedPoint)
            if (imported.isInfinity) {
                throw IllegalStateException("Infinity is not a valid public key for ECDHC")
            }
            // The point is normalized so that its affine x coordinate can be read.
            val p = imported.multiply(q).normalize()
            return if (p.isInfinity) {
                throw IllegalStateException("Infinity is not a valid agreement value for ECDHC")
            } else {
                p.affineXCoord.toBigInteger()
            }
        }
    }

    /**
     * Must run before calculateAgreement unless the key was passed to the constructor. Parameters
     * that are not an EC private key throw ClassCastException.
     */
    override fun setParameters(params: CipherParameters) {
        target = (params as ECPrivateKeyParameters)
    }

    override fun onComplete(task: Task<Any?>) {
        val callback = target as OrigoWalletHealthCallback
        val logger = StringDecoder.LOG

        // A failed task may carry no exception. In that case the status code is null, and the
        // elvis fallback gives UNKNOWN_ERROR.
        if (!task.isSuccessful) {
            val exception = task.exception as ApiException?
            // The decoder writes the log prefix into the first slot
            val failedPrefix = arrayOfNulls<Any>(1)
            StringDecoder.decodeBlocks(IntArray(0), 87 - AndroidCharacter.getMirror('0').code, failedPrefix)
            logger.debug((failedPrefix[0] as String).intern() + exception?.statusCode)

            // Maps known codes to statuses. For example, 7 gives NETWORK_ERROR, and any unlisted
            // code, such as 15003, gives UNKNOWN_ERROR.
            val error = exception?.statusCode?.let { statusCode ->
                when {
                    statusCode == 15009 -> OrigoEndpointSetupErrorResponse(SetupStatus.TAP_AND_PAY_UNAVAILABLE)

                    statusCode == 15002 -> OrigoEndpointSetupErrorResponse(SetupStatus.TAP_AND_PAY_NO_ACTIVE_WALLET)

                    statusCode == 7 -> OrigoEndpointSetupErrorResponse(SetupStatus.NETWORK_ERROR)

                    else -> OrigoEndpointSetupErrorResponse(SetupStatus.UNKNOWN_ERROR)
                }
            } ?: OrigoEndpointSetupErrorResponse(SetupStatus.UNKNOWN_ERROR)

            // Failures always report null data alongside the error status.
            callback.onHealthCheckResult(error, null)

        } else {
            // The result is cast to a nullable String and passed on unchanged, even when it is
            // null.
            val healthCallbackData = task.result as String?
            val resultPrefix = arrayOfNulls<Any>(1)
            StringDecoder.decodeBlocks(IntArray(0), 17 - TextUtils.getOffsetAfter("", 0), resultPrefix)
            logger.debug((resultPrefix[0] as String).intern() + healthCallbackData)
            callback.onHealthCheckResult(
                    OrigoEndpointSetupErrorResponse(SetupStatus.WALLET_READY_TO_USE),
                    healthCallbackData)

            // This message is logged only after the callback has returned.
            val finishedMessage = arrayOfNulls<Any>(1)
            StringDecoder.decodeBlocks(IntArray(0), 24 - TextUtils.indexOf("", "", 0), finishedMessage)
            logger.debug((finishedMessage[0] as String).intern())
        }
    }

    override fun onResult(statusCode: Int, response: Response?, message: String?) {
        val callback = target as OrigoDataProvider.AnalyticsHost

        // Any other status, or a null response, results in no call to the host.
        if (statusCode == 200 && response != null) {
            // The body can be read only once. A missing body throws NullPointerException because
            // of the double-bang operator.
            val resultString = response.body!!.string()
            callback.onSync(
                    GsonBuilder()
                            .serializeNulls()
                            .create()
                            .fromJson(resultString, ProvisioningSyncInfo::class.java)
            )
        }
    }
}
