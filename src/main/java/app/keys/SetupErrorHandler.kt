/*
 * Reacts to a wallet health-check result by branching on its setup status. When the wallet is
 * ready and a health-check value came back, it hands the stored endpoint id, that value, the setup
 * listener and the application properties to the wallet data provider's setupEndpoint. When the
 * wallet app is missing, it starts WalletActivity in a new task with one string extra built at
 * runtime. Any other status, and a ready status without a value, is reported to the setup listener
 * as a failure.
 */
package app.keys

import android.content.Intent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.wallet.WalletActivity
import com.selbevia.origo.wallet.listener.OrigoWalletHealthCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider

/**
 * Keeps no state of its own: the provider, endpoint id, properties and listener all come from
 * lorvoTor, and the ones read with !! must be set before this callback runs.
 */
class SetupErrorHandler(val lorvoTor: OrigoLorvoTorImpl) : OrigoWalletHealthCallback {

    override fun onHealthCheckResult(
        errorResponse: OrigoEndpointSetupErrorResponse,
        healthCheck: String?
    ) {
        when (errorResponse.getStatus()) {
            OrigoProvisioning.SetupStatus.WALLET_READY_TO_USE -> {
                // A null healthCheck leaves nothing to pass to setupEndpoint, so even a ready
                // wallet ends in failure on this path.
                if (healthCheck != null) {
                    val walletProvider: OrigoWalletDataProvider = lorvoTor.walletDataProvider

                    // The spread operator passes applicationProperties as varargs; a null
                    // endpointId or applicationProperties throws here before setupEndpoint is
                    // called.
                    walletProvider.setupEndpoint(
                        lorvoTor.endpointId!!,
                        healthCheck,
                        lorvoTor.getOrigoEndPointSetupCallbackListener(),
                        *lorvoTor.applicationProperties!!
                    )
                } else {
                    val errorResponse = OrigoEndpointSetupErrorResponse(
                        OrigoProvisioning.SetupStatus.UNKNOWN_ERROR
                    )
                    lorvoTor.getOrigoEndPointSetupCallbackListener()!!.onEndPointSetupFailure()
                }
            }
            OrigoProvisioning.SetupStatus.DO_HEALTH_CHECK_MISSING_WALLET_APP -> {
                val walletProvider: OrigoWalletDataProvider = lorvoTor.walletDataProvider
                val context = walletProvider.context
                val intent = Intent(context, WalletActivity::class.java)

                // The extra's key and value are stored encoded and decoded at runtime.
                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                // Decoder.decode returns its result through slot 0 of this one-element array, and
                // the cast on the next read requires a String there.
                val extraKeyHolder = arrayOfNulls<Any>(1)
                WalletActivity.Decoder.decode(
                    ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 23313).toChar(),
                    "",
                    "",
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 217638348,
                    extraKeyHolder
                )
                val extraKey = (extraKeyHolder[0] as String).intern()
                val extraValueHolder = arrayOfNulls<Any>(1)
                WalletActivity.Decoder.decode(
                    (29034 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                    "",
                    "",
                    1249279121 - (ViewConfiguration.getTouchSlop() shr 8),
                    extraValueHolder
                )
                intent.putExtra(extraKey, (extraValueHolder[0] as String).intern())
                // The context comes from the data provider and need not be an Activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                context.startActivity(intent)
            }
            else -> {
                // Statuses other than the two handled above, such as UNKNOWN_ERROR, end here with
                // a single failure call and no retry.
                lorvoTor.getOrigoEndPointSetupCallbackListener()!!.onEndPointSetupFailure()
            }
        }
    }
}
