package handlers

import app.network.api.ApiClient
import com.google.gson.Gson
import com.selbevia.origo.provisioning.OrigoProvisioning.CardStatus
import com.selbevia.origo.provisioning.OrigoProvisioning.SetupStatus
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import com.selbevia.origo.wallet.provider.SetupCompleteAction
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.Response

/**
 * The server's answer to the wallet provisioning request: the provisioned card is kept for the
 * application instance and setup succeeds, else the error goes to the setup callback.
 */
class ProvisionResponseHandler(
    private val provider: OrigoWalletDataProvider,
    private val endpointCallback: OrigoEndPointSetupCallback?,
    private val applicationInstanceId: String
) : ApiClient.ResponseCallback {
    override fun onResult(responseCode: Int, response: Response?, message: String?) {
        if (response == null) {
            OrigoWalletDataProvider.handleProvisionError("", endpointCallback, SetupStatus.NETWORK_ERROR)
            return
        }
        val body = response.body!!.string()
        if (responseCode != 200 && responseCode != 201) {
            OrigoWalletDataProvider.handleProvisionError(body, endpointCallback, null)
            return
        }
        val provisionResponse = Gson().fromJson(body, OrigoProvisionResponse::class.java)
        // Gson skips the field initialisers: the card is not in the wallet yet, the answer is new.
        provisionResponse.cardStatus = CardStatus.PROVISION_NOT_INITIATED
        provisionResponse.generatedTime = System.currentTimeMillis()
        OrigoWalletDataProvider.saveProvisionResponse(applicationInstanceId, provisionResponse)
        provider.lastStoredResponse = Pair(applicationInstanceId, provisionResponse)
        MainScope().launch { SetupCompleteAction(endpointCallback).run(this) }
    }
}
