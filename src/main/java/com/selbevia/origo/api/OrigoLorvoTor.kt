package com.selbevia.origo.api

import com.assaabloy.seos.access.domain.AuthenticationInfo
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletHealthCallback
import com.selbevia.origo.wallet.listener.OrigoWalletSetupCallback

/** The mobile-key SDK as the app calls it: endpoint setup, its state and keys, updates, unregistering. */
interface OrigoLorvoTor {
    /**
     * What a target-based endpoint setup provisions: the provisioning server decides between a
     * wallet card and the positioning (OIP) flow, a plain mobile key, a wallet card, or OIP.
     */
    enum class Target { PROVISIONING, ORIGO, GOOGLE_WALLET, OIP }

    fun applicationStartup(callback: OrigoLorvoTorCallback, vararg applicationProperties: OrigoApplicationProperty)

    fun endpointSetup(callback: OrigoLorvoTorCallback, endpointId: String, vararg properties: OrigoApplicationProperty)

    fun endpointSetup(callback: OrigoEndPointSetupCallback, endpointId: String, target: Target, vararg applicationProperties: OrigoApplicationProperty)

    fun endpointUpdate(callback: OrigoLorvoTorProgressCallback)

    fun unregisterEndpoint(paramOrigoLorvoTorProgressCallback: OrigoLorvoTorProgressCallback?)

    @Throws(OrigoLorvoTorException::class)
    fun getEndpointInfo(): OrigoEndpointInfo

    @Throws(OrigoLorvoTorException::class)
    fun isEndpointSetupComplete(): Boolean

    @Throws(OrigoLorvoTorException::class)
    fun listLorvoTor(): List<OrigoMobileKey>

    @Throws(OrigoLorvoTorException::class)
    fun getOrigoEndpointID(): String?

    fun getOrigoLocationHandle(): OrigoLocationHandle?

    @Throws(OrigoLorvoTorException::class)
    fun getLastAuthenticationInfo(): AuthenticationInfo?

    fun setupGoogleWallet(callback: OrigoWalletSetupCallback)

    fun viewInGoogleWallet(digitalCardId: String)

    fun walletHealthCheck(callback: OrigoWalletHealthCallback)

    fun trackEvent(value: String, id: String?)
}
