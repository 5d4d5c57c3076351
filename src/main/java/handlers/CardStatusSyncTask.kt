package handlers

import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Card status sync, run as a coroutine: asks the SDK's server for the status of each stored wallet card and keeps it. */
class CardStatusSyncTask(
    private val provider: OrigoWalletDataProvider,
    completion: Continuation<Unit>?
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val responses = OrigoWalletDataProvider.loadProvisionResponses()
        for ((applicationInstanceId, response) in responses) {
            response.cardStatus = OrigoWalletDataProvider.fetchCardStatus(applicationInstanceId)
        }
        OrigoWalletDataProvider.saveProvisionResponses(responses)
        return Unit
    }
}
