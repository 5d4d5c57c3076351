package com.selbevia.origo

import a5.DeviceSupport
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.network.callback.LorvoTorResponseHandler
import app.util.WalletCompatibility
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.gson.Gson
import com.selbevia.origo.api.AppHost
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.sds.internal.SdsStorage
import com.selbevia.origo.network.apiendpoint.PositioningDataEndpoint
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.OrigoProvisioning.SetupStatus
import com.selbevia.origo.provisioning.data.request.Capabilities
import com.selbevia.origo.provisioning.data.request.DeviceProperties
import com.selbevia.origo.provisioning.data.request.IdentityPositioning
import com.selbevia.origo.provisioning.data.request.OrigoSdkProperties
import com.selbevia.origo.provisioning.data.request.PositioningDataRequest
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletHealthCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import g4.EnvironmentResolver
import app.foreground.FeatureDecoder
import app.foreground.ForegroundTracker
import app.sync.LorvoTorCallbacks
import java.util.ArrayList
import java.util.Locale
import app.network.api.NetworkClient
import app.keys.EndpointSetupCallbackAdapter
import app.provisioning.ProvisioningManager
import app.registry.WalletSetupCallbacks
import provisioning.crypto.PositioningResponseCallback

// Excerpt of the OrigoLorvoTorImpl class. This part holds the wallet health check
// and the endpoint setup dispatch, along with the static fields and the
// context, provisioning and wallet fields.
// Members used here, declared in other parts:
//   fun endpointSetup(callback: OrigoLorvoTorCallback, endpointId: String, vararg applicationProperties: OrigoApplicationProperty)
//   fun decodeString(length: Int, key: Char, offset: Int, result: Array<Any?>)
//   fun validateEndpoint(callback: OrigoEndPointSetupCallback, endpointId: String, vararg applicationProperties: OrigoApplicationProperty): Boolean
//   fun getOrigoDataProvider(): OrigoDataProvider
//   fun getOrigoEndPointSetupCallbackListener(): OrigoEndPointSetupCallback
//   fun initProvision()
class OrigoLorvoTorImpl(
    @JvmField val context: Context,
    @JvmField val provisioningHelper: ProvisioningManager,
    @JvmField val walletDataProvider: OrigoWalletDataProvider
) : OrigoLorvoTor, AppHost.ScreenOffListener, ForegroundTracker.Listener, LorvoTorCallbacks {

    companion object {
        @JvmField
        var decoderSeed: Long = 0L

        @JvmField
        var decoderData: ByteArray? = null

        @JvmField
        var decoderIndex: Int = 0

        @JvmField
        var decoderCount: Int = 0

        @JvmField
        var branchCounter: Int = 0

        @JvmField
        var branchState: Int = 0
    }

    override fun walletHealthCheck(callback: OrigoWalletHealthCallback) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val message = arrayOfNulls<Any>(1)
            WalletCompatibility.decode(
                Drawable.resolveOpacity(0, 0) - 648121221,
                (KeyEvent.getDeadChar(0, 0) + 20).toShort(),
                Color.blue(0) - 421145531,
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 67,
                Color.red(0).toByte(),
                message
            )
            WalletCompatibility.logger.debug((message[0] as String).intern())
            callback.onHealthCheckResult(OrigoEndpointSetupErrorResponse(SetupStatus.OS_NOT_COMPATIBLE), null)
            return
        }

        // Name of the system feature the wallet requires
        val featureName = arrayOfNulls<Any>(1)
        DeviceSupport.decode("", 1 - (ViewConfiguration.getScrollDefaultDelay() shr 16), featureName)
        if (!context.packageManager.hasSystemFeature((featureName[0] as String).intern())) {
            val message = arrayOfNulls<Any>(1)
            WalletCompatibility.decode(
                -648121222 - ExpandableListView.getPackedPositionChild(0L),
                (16 - Color.alpha(0)).toShort(),
                -421145480 - View.MeasureSpec.getSize(0),
                (ViewConfiguration.getFadingEdgeLength() shr 16) - 66,
                Color.blue(0).toByte(),
                message
            )
            WalletCompatibility.logger.debug((message[0] as String).intern())
            callback.onHealthCheckResult(OrigoEndpointSetupErrorResponse(SetupStatus.DEVICE_NOT_COMPATIBLE), null)
            return
        }

        if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        ) {
            val client: TapAndPayClient = TapAndPay.getClient(context)
            val sessionToken = LorvoTorManager.getInstance()
                .getSessionToken()
                .replace('-', '_')
                .uppercase(Locale.getDefault())
                .trim()
            client
                .getLinkingToken(sessionToken)
                .addOnCompleteListener(LorvoTorResponseHandler(callback))
        } else {
            val message = arrayOfNulls<Any>(1)
            WalletCompatibility.decode(
                SystemClock.elapsedRealtimeNanos().compareTo(0L) - 648121222,
                (-51 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toShort(),
                -421145426 - ExpandableListView.getPackedPositionChild(0L),
                (ViewConfiguration.getLongPressTimeout() shr 16) - 66,
                (KeyEvent.getMaxKeyCode() shr 16).toByte(),
                message
            )
            WalletCompatibility.logger.debug((message[0] as String).intern())
            callback.onHealthCheckResult(OrigoEndpointSetupErrorResponse(SetupStatus.PLAY_SERVICE_NOT_SUPPORTED), null)
        }

    }

    override fun endpointSetup(callback: OrigoEndPointSetupCallback, endpointId: String, target: OrigoLorvoTor.Target, vararg applicationProperties: OrigoApplicationProperty) {
        when (target) {
            OrigoLorvoTor.Target.ONE -> {
                if (EnvironmentResolver.resolve(endpointId) >= 8) {
                    if (!validateEndpoint(callback, endpointId)) {
                        return
                    }
                    if (walletDataProvider.isEndpointSetUp(endpointId)) {
                        callback.onEndpointAlreadySetup()
                        return
                    }

                    provisioningHelper.setupEndpoint(endpointId, callback, applicationProperties, WalletSetupCallbacks(this))
                    return
                }
                endpointSetup(callback, endpointId, *applicationProperties)
            }
            OrigoLorvoTor.Target.TWO -> {
                endpointSetup(callback, endpointId, *applicationProperties)
            }

            OrigoLorvoTor.Target.THREE -> {
                if (EnvironmentResolver.resolve(endpointId) >= 8) {
                    if (!validateEndpoint(callback, endpointId)) {
                        return
                    }
                    if (walletDataProvider.isEndpointSetUp(endpointId)) {
                        getOrigoEndPointSetupCallbackListener().onEndpointAlreadySetup()
                        return
                    }
                    initProvision()
                    return
                }
                OrigoEndpointSetupErrorResponse(SetupStatus.ORIGO_ENVIRONMENT_MISMATCH_ERROR)
                callback.onEndpointSetupError()

            }

            OrigoLorvoTor.Target.FOUR -> {
                if (!validateEndpoint(callback, endpointId)) {
                    return
                }
                val storageKey = arrayOfNulls<Any>(1)
                decodeString(
                    16 - TextUtils.getOffsetBefore("", 0),
                    (24938 - PointF.length(0.0f, 0.0f).compareTo(0.0f)).toChar(),
                    132 - TextUtils.indexOf("", "", 0),
                    storageKey
                )
                if (!SdsStorage.contains((storageKey[0] as String).intern())) {
                    getOrigoDataProvider()
                    val sessionToken = LorvoTorManager.getInstance().getSessionToken()
                    val setupCallback = EndpointSetupCallbackAdapter(this, endpointId, callback)
                    val sdkProperties = OrigoSdkProperties(LorvoTorManager.getInstance().getSdkVersion())

                    val firstFeatureName = arrayOfNulls<Any>(1)
                    FeatureDecoder.decode(
                        true,
                        27 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                        "",
                        277 - (ViewConfiguration.getEdgeSlop() shr 16),
                        6 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        firstFeatureName
                    )
                    val hasFirstFeature = context.packageManager.hasSystemFeature((firstFeatureName[0] as String).intern())

                    val secondFeatureName = arrayOfNulls<Any>(1)
                    FeatureDecoder.decode(
                        true,
                        20 - ExpandableListView.getPackedPositionGroup(0L),
                        "",
                        273 - TextUtils.lastIndexOf("", '0', 0),
                        Color.rgb(0, 0, 0) + 16777233,
                        secondFeatureName
                    )
                    val hasSecondFeature = context.packageManager.hasSystemFeature((secondFeatureName[0] as String).intern())

                    val capabilities = Capabilities(
                        hasFirstFeature,
                        hasSecondFeature,
                        DeviceSupport.isCapabilityAvailable(context),
                        DeviceSupport.isCapabilityEnabled(context),
                        DeviceSupport.isCapabilityEnabled(context)
                    )

                    val deviceType = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decode("", Color.argb(0, 0, 0, 0), deviceType)
                    val deviceProperties = DeviceProperties(
                        capabilities,
                        (deviceType[0] as String).intern(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        Build.VERSION.SDK_INT.toString()
                    )

                    val firstIdentity = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decodeWithKey("", 56167 - Color.argb(0, 0, 0, 0), firstIdentity)
                    val secondIdentity = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decodeWithKey("", 12589 - TextUtils.indexOf("", ""), secondIdentity)
                    val positioning = IdentityPositioning(
                        (firstIdentity[0] as String).intern(),
                        (secondIdentity[0] as String).intern()
                    )

                    val request = PositioningDataRequest(endpointId, sessionToken, sdkProperties, deviceProperties, positioning)
                    val networkClient = NetworkClient.getInstance()
                    val body = Gson().toJson(request).toString()

                    val headers = ArrayList<Pair<String, String>>()
                    val headerName = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decode("", SystemClock.uptimeMillis().compareTo(0L) - 1, headerName)
                    headers.add(Pair((headerName[0] as String).intern(), LorvoTorManager.getInstance().getSdkVersion()))

                    networkClient.execute(PositioningDataEndpoint(body, headers), PositioningResponseCallback(setupCallback))
                    return
                }
                val listener = getOrigoEndPointSetupCallbackListener()
                OrigoEndpointSetupErrorResponse(SetupStatus.MULTIPLE_IDP_NOT_SUPPORTED_TEMPORARILY)
                listener.onEndpointSetupError()

            }
            else -> {

            }
        }

    }

}
