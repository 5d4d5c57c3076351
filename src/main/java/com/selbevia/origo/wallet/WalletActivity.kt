package com.selbevia.origo.wallet

import android.app.Activity
import android.os.Bundle
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The SDK's wallet screen. The SDK object starts it with an action extra: add the provisioned card
 * (the provisioning response extra) to the wallet, show a card of the wallet (the card id extra), or,
 * after the wallet app was found missing, run the wallet health check again. The card's status as the
 * SDK's server reports it goes to the wallet setup listener through [SetupResultLambda].
 */
class WalletActivity : Activity() {
    @JvmField
    var provisionResponse: OrigoProvisionResponse? = null

    @JvmField
    var lorvoTorImpl: OrigoLorvoTorImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val impl = LorvoTorManager.getInstance().getLorvoTor() as? OrigoLorvoTorImpl
        lorvoTorImpl = impl
        val action = intent.getStringExtra(decoded(23313.toChar(), 217638348))
        if (impl == null) {
            finish()
            return
        }
        when (action) {
            decoded(0.toChar(), 0) -> {
                @Suppress("DEPRECATION")
                provisionResponse = intent.getSerializableExtra(decoded(0.toChar(), 0)) as OrigoProvisionResponse?
                val stored = impl.walletDataProvider.lastStoredResponse
                if (stored == null) {
                    reportSetupFailure("")
                    finish()
                    return
                }
                MainScope().launch {
                    val status = withContext(Dispatchers.IO) {
                        OrigoWalletDataProvider.fetchCardStatus(stored.first)
                    }
                    stored.second.cardStatus = status
                    OrigoWalletDataProvider.saveProvisionResponse(stored.first, stored.second)
                    @Suppress("UNCHECKED_CAST")
                    (SetupResultLambda(status, this@WalletActivity, null) as suspend CoroutineScope.() -> Unit)
                        .invoke(this)
                }
            }
            decoded(29034.toChar(), 1249279121) -> impl.walletHealthCheck(app.wallet.SetupErrorHandler(this))
            else -> finish()
        }
    }

    /** The wallet could not be set up: the wallet setup listener hears of it. */
    fun reportSetupFailure(message: String) {
        OrigoWalletDataProvider.getLOGGER().debug(message)
        lorvoTorImpl?.getOrigoWalletSetupCallbackListener()?.onAddCardToWalletFailed()
    }

    private fun decoded(key: Char, seed: Int): String {
        val out = arrayOfNulls<Any>(1)
        Decoder.decode(key, "", "", seed, out)
        return (out[0] as String).intern()
    }

    /** Decoder of the screen's extra names and actions; its tables are not in the tree, so it decodes nothing. */
    object Decoder {
        /** Yields an opaque token made from its arguments (the results name intent extras). */
        @JvmStatic
        fun decode(key: Char, encoded: String, extra: String, seed: Int, out: Array<Any?>) {
            out[0] = encoded + extra + key.code + "." + seed
        }
    }

    companion object {
        // Branch counters the obfuscated callers step.
        @JvmField
        var wrapSeed = 0

        @JvmField
        var wrapIndex = 0

        @JvmStatic
        fun getLorvoTorImpl(activity: WalletActivity): OrigoLorvoTorImpl? = activity.lorvoTorImpl
    }
}
