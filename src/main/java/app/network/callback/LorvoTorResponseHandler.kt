/*
 * Handles provisioning callbacks and HTTP results for the object passed in as lorvoTor, casting it
 * to whichever interface each callback needs. Provision responses are routed by target, and HTTP
 * results are turned into a report carrying a mapped error code and an optional parsed config.
 */
package app.network.callback

import app.network.api.ApiClient
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import app.keys2.ProvisionCallback
import app.location.ProvisioningConfig
import okhttp3.Response

class LorvoTorResponseHandler(
    @JvmField val lorvoTor: Any
) :
    ProvisionCallback, ApiClient.ResponseCallback {
    override fun onProvisionResponse(
        target: OrigoLorvoTor.Target,
        provisionResponse: OrigoProvisionResponse
    ) {
        // lorvoTor must be an OrigoLorvoTorImpl here, and only OIP and GOOGLE_WALLET act. Any
        // other target is ignored, and the wallet success call is skipped when no setup listener
        // is set.
        val keysImpl = lorvoTor as OrigoLorvoTorImpl
        if (target == OrigoLorvoTor.Target.OIP) {
            keysImpl.initOIPFlow(provisionResponse)
        } else if (target == OrigoLorvoTor.Target.GOOGLE_WALLET) {
            keysImpl.getOrigoEndPointSetupCallbackListener()?.onEndPointSetupSuccess()
        }
    }

    override fun onResult(
        statusCode: Int,
        response: Response?,
        errorMessage: String?
    ) {
        val listener = lorvoTor as OrigoDataProvider.EventTracker
        if (response != null) {
            val gson = GsonBuilder().serializeNulls().create()
            // A body that is not valid JSON yields a null config instead of an exception, so the
            // status is still reported.
            val provisioningConfig = try {
                gson.fromJson(response.body!!.string(), ProvisioningConfig::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            OrigoDataProvider.EventTracker.ReportDefaults.report(listener,
                OrigoLorvoTorApiErrorCode.origoApiErrorCodeForReaderPSNs(statusCode),
                provisioningConfig, null, 4
            )
        } else {
            // Without a response, no config is passed and errorMessage must be non-null. The final
            // argument is 2 here, compared with 4 for the response path.
            OrigoDataProvider.EventTracker.ReportDefaults.report(listener,
                OrigoLorvoTorApiErrorCode.origoApiErrorCodeForReaderPSNs(statusCode),
                null, errorMessage!!, 2
            )
        }
    }
}
