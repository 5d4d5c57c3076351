/*
 * Turns the HTTP reply to a provisioning request into one of three outcomes: a parsed response
 * forwarded to the requester, a status reported through ProvisioningManager.onSetupResult, or an
 * error message sent through ProvisioningManager.notifyError. A 201 body is parsed with Gson and
 * checked for the target it carries, while other response codes map to fixed statuses. A missing
 * response, a missing body and malformed JSON each produce a message built at runtime by
 * ProvisioningManager, which goes to the same setupCallback. The body is read once here, so
 * nothing may consume it before onResult.
 */
package app.provisioning

import android.view.View
import android.view.ViewConfiguration
import app.keys2.ProvisionCallback
import app.network.api.ApiClient
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.provisioning.data.response.ProvisioningData
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import okhttp3.Response

/**
 * setupCallback may be null; it is passed on unchanged to every ProvisioningManager call below.
 */
class SetupResponseHandler(
    val helper: ProvisioningManager,
    val setupCallback: OrigoEndPointSetupCallback?,
    val requester: ProvisionCallback
) : ApiClient.ResponseCallback {

    override fun onResult(responseCode: Int, response: Response?, message: String?) {
        // Every branch that reports a status assigns it first, so this default is only a starting
        // value.
        var status = OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
        if (response != null) {
            try {
                // OkHttp's string() reads and closes the body, so it can be consumed only once per
                // response.
                val stringBody: String? = response.body?.string()
                if (stringBody != null) {
                    when (responseCode) {
                        201 -> {
                            // Gson's fromJson returns null for an empty body, so a 201 with body
                            // "" takes the INTERNAL_SERVER_ERROR branch below.
                            val parsedJson: OrigoProvisionResponse? = GsonBuilder().serializeNulls()
                                                                          .create()
                                                                          .fromJson(stringBody, OrigoProvisionResponse::class.java)

                            val provisioningData: ProvisioningData? = parsedJson?.provisioningData
                            // A 201 without provisioningData, for example body "{}", is reported
                            // as INTERNAL_SERVER_ERROR rather than as a success.
                            if (provisioningData == null) {
                                status = OrigoProvisioning.SetupStatus.INTERNAL_SERVER_ERROR
                                ProvisioningManager.onSetupResult(stringBody, setupCallback, status)
                            } else {
                                // This is true when either googleWallet or
                                // origoPositioningResponse is present; if both are present,
                                // GOOGLE_WALLET is chosen below.
                                val provisionResonse = parsedJson?.provisioningData?.googleWallet != null || parsedJson?.provisioningData?.origoPositioningResponse != null
                                if (provisionResonse) {
                                    // On this path the requester gets the target and the whole
                                    // parsed response, and onSetupResult is not called.
                                    requester.onProvisionResponse(if (parsedJson?.provisioningData?.googleWallet != null) {
                                            OrigoLorvoTor.Target.GOOGLE_WALLET
                                        } else {
                                            OrigoLorvoTor.Target.OIP
                                        }, parsedJson!!
                                    )
                                } else {
                                    // provisioningData with neither target field set is treated as
                                    // UNKNOWN_ERROR.
                                    status = OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                                    ProvisioningManager.onSetupResult(stringBody, setupCallback, status)
                                }
                            }
                        }
                        400 -> {
                            // Among these branches only 400 passes null in place of a status.
                            ProvisioningManager.onSetupResult(stringBody, setupCallback, null)
                        }
                        403 -> {
                            status = OrigoProvisioning.SetupStatus.INVALID_APPLICATION_ID
                            ProvisioningManager.onSetupResult(stringBody, setupCallback, status)
                        }
                        500 -> {
                            status = OrigoProvisioning.SetupStatus.INTERNAL_SERVER_ERROR
                            ProvisioningManager.onSetupResult(stringBody, setupCallback, status)
                        }
                        else -> {
                            // Any code not listed above falls here, including 200 and 404, and is
                            // reported as UNKNOWN_ERROR.
                            status = OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                            ProvisioningManager.onSetupResult(stringBody, setupCallback, status)
                        }
                    }
                } else {
                    // No body to report: send the stored error message instead.
                    val messageHolder = arrayOfNulls<Any>(1)
                    // decodeMasked fills slot 0 with the message, and the cast on the next read
                    // requires a String there.
                    ProvisioningManager.decodeMasked(false, "", intArrayOf(), messageHolder)
                    ProvisioningManager.notifyError(
                        (messageHolder[0] as String).intern(),
                        setupCallback
                    )
                }
            } catch (ex: JsonSyntaxException) {
                // Malformed JSON is reported with the stored error message.
                val messageHolder = arrayOfNulls<Any>(1)
                // Only Gson's JsonSyntaxException is handled here; other exceptions from reading
                // the body or parsing propagate to the caller of onResult.
                ProvisioningManager.decodeString("", 1 - View.resolveSize(0, 0), messageHolder)
                ProvisioningManager.notifyError(
                    (messageHolder[0] as String).intern(),
                    setupCallback
                )
            }
        } else {
            // With no response object there is no code or body to inspect, so only an error
            // message goes to setupCallback.
            val messageHolder = arrayOfNulls<Any>(1)
            ProvisioningManager.decodeString("", 1 - (ViewConfiguration.getKeyRepeatDelay() shr 16), messageHolder)
            ProvisioningManager.notifyError(
                (messageHolder[0] as String).intern(),
                setupCallback
            )
        }
    }
}
