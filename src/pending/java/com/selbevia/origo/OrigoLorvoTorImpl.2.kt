package com.selbevia.origo

import android.content.Intent
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.api.OrigoEndpointInfo
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.ScreenOffReceiver
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.statistics.StatisticsEvent
import com.selbevia.origo.wallet.WalletActivity
import com.selbevia.origo.wallet.listener.OrigoWalletSetupCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import app.foreground.ForegroundTracker
import java.lang.ref.WeakReference
import app.sync.LorvoTorCallbacks

/**
 * OrigoLorvoTor interface implementation.
 */
open class OrigoLorvoTorImpl: OrigoLorvoTor, ScreenOffReceiver.ScreenOffListener, ForegroundTracker.Listener, LorvoTorCallbacks {

    val walletDataProvider: OrigoWalletDataProvider

    var walletSetupCallback: WeakReference<OrigoWalletSetupCallback>? = null
    var endpointId: String? = null
    var locationHandle: OrigoLocationHandle? = null

    var endpointInfo: OrigoEndpointInfo? = null
    var applicationProperties: Array<OrigoApplicationProperty>? = null

    constructor(walletDataProvider: OrigoWalletDataProvider) {
        this.walletDataProvider = walletDataProvider
    }

    open fun initOIPFlow(origoProvisionResponse: OrigoProvisionResponse?) {
        // Preference keys are stored encoded and decoded on use
        fun decodedKey(count: Int, key: Char, start: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(count, key, start, out)
            return (out[0] as String).intern()
        }

        // Only one positioning setup can be stored at a time
        if (EncryptedPrefs.getBoolean(decodedKey(16, 24938.toChar(), 132))) {
            val listener = getOrigoEndPointSetupCallbackListener()
            OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.MULTIPLE_IDP_NOT_SUPPORTED_TEMPORARILY)
            listener.onEndPointSetupFailure()
            return
        }
        origoProvisionResponse?.apply {
            this@OrigoLorvoTorImpl.locationHandle = null
            provisioningData.origoPositioningResponse.run {
                EncryptedPrefs.putString(decodedKey(16, 0.toChar(), 1335), apiKey)
                EncryptedPrefs.putString(decodedKey(16, 32341.toChar(), 1273), type)
                EncryptedPrefs.putString(decodedKey(16, 0.toChar(), 1351), deviceTrackingId)
                EncryptedPrefs.putString(decodedKey(16, 32757.toChar(), 1367), provisioningId)
                EncryptedPrefs.putString(decodedKey(16, 528.toChar(), 1383), this@apply.organization.id)
                EncryptedPrefs.putString(decodedKey(16, 0.toChar(), 1399), synchronization.syncType)
                EncryptedPrefs.putLong(decodedKey(16, 5481.toChar(), 1415), synchronization.readInterval)
                EncryptedPrefs.putLong(decodedKey(16, 56265.toChar(), 1431), synchronization.frequency)
                val retryAttemptKey = decodedKey(16, 0.toChar(), 1447)
                EncryptedPrefs.putInt(synchronization.retryAttempt, retryAttemptKey)
                EncryptedPrefs.putLong(decodedKey(16, 59428.toChar(), 1463), synchronization.retryInterval)
                EncryptedPrefs.putLong(decodedKey(16, 0.toChar(), 1479), synchronization.deviceTimeDelta)
                EncryptedPrefs.putStringSet(decodedKey(16, 0.toChar(), 1495), siteIds)
                EncryptedPrefs.store.putBoolean(decodedKey(16, 24938.toChar(), 132), true)
                getOrigoLocationHandle()
                LorvoTorManager.getInstance().storeAndTrack(endpointId)
                getOrigoEndPointSetupCallbackListener().handleLorvoTorTransactionCompleted()
            }
        }
    }

    override fun setupGoogleWallet(callback: OrigoWalletSetupCallback) {
        walletSetupCallback = WeakReference(callback)
        val provider = walletDataProvider
        val storedResponse = provider.lastStoredResponse
        if (storedResponse != null) {
            val response = storedResponse.second
            response.cardStatus = OrigoProvisioning.CardStatus.PROVISION_INITIATED
            OrigoWalletDataProvider.storeResponseEntry(storedResponse.first, storedResponse.second)
            val context = provider.context
            val intent = Intent(context, WalletActivity::class.java)
            val extraName = arrayOfNulls<Any>(1)
            WalletActivity.Decoder.decode(23313.toChar(), "", "", 217638348, extraName)
            val extraValue = arrayOfNulls<Any>(1)
            WalletActivity.Decoder.decode(0.toChar(), "", "", 0, extraValue)
            intent.putExtra((extraName[0] as String).intern(), (extraValue[0] as String).intern())
            val responseExtraName = arrayOfNulls<Any>(1)
            WalletActivity.Decoder.decode(0.toChar(), "", "", 0, responseExtraName)
            intent.putExtra((responseExtraName[0] as String).intern(), response)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            val message = arrayOfNulls<Any>(1)
            OrigoWalletDataProvider.decodeString(false, 29, "", 293, 10, message)
            OrigoWalletDataProvider.logger.error((message[0] as String).intern())
        }
    }

    override fun viewInGoogleWallet(digitalCardId: String) {
        val context = walletDataProvider.context
        val intent = Intent(context, WalletActivity::class.java)
        val extraName = arrayOfNulls<Any>(1)
        WalletActivity.Decoder.decode(23313.toChar(), "", "", 217638348, extraName)
        val extraValue = arrayOfNulls<Any>(1)
        WalletActivity.Decoder.decode(0.toChar(), "", "", -1876015020, extraValue)
        intent.putExtra((extraName[0] as String).intern(), (extraValue[0] as String).intern())
        val cardIdExtraName = arrayOfNulls<Any>(1)
        WalletActivity.Decoder.decode(0.toChar(), "", "", 810188083, cardIdExtraName)
        intent.putExtra((cardIdExtraName[0] as String).intern(), digitalCardId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /*
     * Event Tracking
     */
    override fun trackEvent(value: String, id: String?) {
        val eventName = arrayOfNulls<Any>(1)
        decodeString(22, 64166.toChar(), 1658, eventName)
        if (value == (eventName[0] as String).intern()) {
            LorvoTorManager.getInstance().statisticsTracker?.let { tracker ->
                tracker.isStarted()
                tracker.startEvent(StatisticsEvent(id))
            }
        }
    }
}
