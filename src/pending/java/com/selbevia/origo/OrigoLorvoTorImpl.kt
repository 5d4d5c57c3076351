package com.selbevia.origo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.selbevia.origo.api.KeyMetadataParser
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.api.OrigoEndpointInfo
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode
import com.selbevia.origo.api.OrigoLorvoTorCallback
import com.selbevia.origo.api.OrigoLorvoTorException
import com.selbevia.origo.api.ReceiverCompat
import com.selbevia.origo.api.ScreenOffReceiver
import com.selbevia.origo.api.dynamicGuard.TimeoutGuard
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.network.apiendpoint.PathGetEndpoint
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.sso.activity.AuthorizationActivity
import com.selbevia.origo.sso.listener.AuthorizationRequestListener
import com.selbevia.origo.statistics.StatisticsEvent
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletSetupCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import app.exec.CallbackAdapter
import app.foreground.ForegroundTracker
import app.sync.LorvoTorCallbacks
import app.keys.StringDecryptor
import app.keys.EndpointSetupCallback
import app.provisioning.ProvisioningManager
import pass.create.PassRequestClient
import app.network.api.ApiClient
import events.ReportFailureEvent
import events.StatisticsFailureEvent
import org.slf4j.Logger
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.Objects
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class OrigoLorvoTorImpl : OrigoLorvoTor, ScreenOffReceiver.ScreenOffListener, ForegroundTracker.Listener, LorvoTorCallbacks {
    @JvmField var endpointInfo: OrigoEndpointInfo? = null
    @JvmField var inForeground: Boolean = false
    @JvmField var applicationProperties: Array<OrigoApplicationProperty>? = null
    @JvmField val logger: Logger
    @JvmField var callbackReference: WeakReference<OrigoEndPointSetupCallback>? = null
    @JvmField var walletSetupCallback: WeakReference<OrigoWalletSetupCallback>? = null
    @JvmField var authorizationListenerRef: WeakReference<AuthorizationRequestListener>? = null
    @JvmField var endpointId: String? = null
    @JvmField val listeners: ArrayList<Any?>
    @JvmField val walletCardStatusListeners: ArrayList<Any?>
    @JvmField var locationHandle: OrigoLocationHandle? = null
    @JvmField val context: Context
    @JvmField val lorvoTor: MobileKeys
    @JvmField val networkStateMonitor: ScreenOffReceiver
    @JvmField val deviceStateChecker: StringDecryptor
    @JvmField val guard: TimeoutGuard
    @JvmField val provisioningHelper: ProvisioningManager
    @JvmField val walletDataProvider: OrigoWalletDataProvider
    @JvmField val passRequestHandler: PassRequestClient

    companion object {
        @JvmField var lastTimestamp: Long = 0L
        @JvmField var decoderBytes: ByteArray? = null
        @JvmField var decoderChars: CharArray? = null
        @JvmField var decodeCounterA: Int = 0
        @JvmField var decodeCounterB: Int = 0
        @JvmField var counterA: Int = 0
        @JvmField var counterB: Int = 0

        init {
            initDecoderTable()
            decodeCounterA = 0
            decodeCounterB = 1
            counterA = 0
            counterB = 1
            initDecoderData()
            ViewConfiguration.getFadingEdgeLength()
            Color.argb(0, 0, 0, 0)
            KeyEvent.getModifierMetaStateMask()
            android.os.Process.myTid()
            TextUtils.lastIndexOf("", '0', 0)
            KeyEvent.normalizeMetaState(0)
            val i = counterA + 49
            counterB = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }
    }

    // Re-registers the screen receiver and rescans the stored keys to refresh the secure element state.
    fun refreshState() {
        val i = counterB + 43
        val i1 = i % 128
        counterA = i1
        val i2 = i % 2
        val i4 = i1 + 17
        counterB = i4 % 128
        val i5 = i4 % 2
        val screenOffReceiver = this.networkStateMonitor
        val i6 = ScreenOffReceiver.counterB + 49
        ScreenOffReceiver.counterA = i6 % 128
        val i7 = i6 % 2
        if (Build.VERSION.SDK_INT >= 33) {
            val i10 = ScreenOffReceiver.counterA + 121
            ScreenOffReceiver.counterB = i10 % 128
            val i11 = i10 % 2
            ReceiverCompat.registerReceiver(screenOffReceiver.context, screenOffReceiver, ScreenOffReceiver.createIntentFilter())
        } else {
            screenOffReceiver.context.registerReceiver(screenOffReceiver, ScreenOffReceiver.createIntentFilter())
            val i10 = ScreenOffReceiver.counterB + 89
            ScreenOffReceiver.counterA = i10 % 128
            val i11 = i10 % 2
        }
        val i10 = counterB + 33
        counterA = i10 % 128
        if (i10 % 2 != 0) {
            throw NullPointerException()
        }
        val wasInitialized = this.deviceStateChecker.isSEInitialized()
        val stringDecryptor = this.deviceStateChecker
        stringDecryptor.seInitialized = false
        try {
            run scan@{
                val manager = LorvoTorManager.getInstance()
                val counter = LorvoTorManager.counterB
                val i12 = counter + 77
                LorvoTorManager.counterA = i12 % 128
                if (i12 % 2 != 0) {
                    throw NullPointerException()
                }
                val lorvoTorApi: MobileKeysApi = manager.lorvoTorApi
                val i13 = counter + 101
                LorvoTorManager.counterA = i13 % 128
                if (i13 % 2 != 0) {
                    throw NullPointerException()
                }
                val iterator: Iterator<MobileKey> = lorvoTorApi.lorvoTor.listLorvoTor().iterator()
                val i14 = StringDecryptor.counterB + 93
                StringDecryptor.counterA = i14 % 128
                val i15 = i14 % 2
                while (iterator.hasNext()) {
                    val hexString = KeyMetadataParser.toHexString(iterator.next().getAdditionalMetadata(16))
                    if (!TextUtils.isEmpty(hexString)) {
                        val objArr = arrayOfNulls<Any>(1)
                        StringDecryptor.decode(true, null, IntArray(0), objArr)
                        if ((objArr[0] as String).intern() == hexString) {
                            stringDecryptor.seInitialized = true
                            return@scan
                        }
                    }
                }
                val i16 = StringDecryptor.counterB + 87
                StringDecryptor.counterA = i16 % 128
                if (i16 % 2 != 0) {
                    throw NullPointerException()
                }
            }
        } catch (e2: MobileKeysException) {
            val objArr = arrayOfNulls<Any>(1)
            StringDecryptor.decode(true, "", IntArray(0), objArr)
            stringDecryptor.logger.debug((objArr[0] as String).intern(), e2.getCauseMessage())
        }
        if (!wasInitialized) {
            val i12 = counterB + 75
            counterA = i12 % 128
            if (i12 % 2 != 0) {
                val nowInitialized = this.deviceStateChecker.isSEInitialized()
                val i13 = 46 / 0
                if (!nowInitialized) {
                    return
                }
            } else if (!this.deviceStateChecker.isSEInitialized()) {
                return
            }
            if (!isUserPresent()) {
                val scanController = LorvoTorManager.getInstance().getScanController()
                Objects.requireNonNull(scanController)
                scanController.onUserNotPresent()
            }
        }
    }

    fun authorizationRequest(listener: AuthorizationRequestListener) {
        authorizationListenerRef = WeakReference(listener)
        val passRequestClient = this.passRequestHandler
        val intent = Intent(passRequestClient.context, AuthorizationActivity::class.java)
        intent.addFlags(268435456)
        passRequestClient.context.startActivity(intent)
        val i = PassRequestClient.counterB + 67
        PassRequestClient.counterA = i % 128
        val i1 = i % 2
        val i2 = counterA + 103
        counterB = i2 % 128
        if (i2 % 2 != 0) {
            return
        }
        val i4 = 68 / 0
    }

    override fun endpointSetup(callback: OrigoLorvoTorCallback, endpointId: String, vararg properties: OrigoApplicationProperty) {
        val i = counterB + 27
        counterA = i % 128
        val i1 = i % 2
        this.guard.prepare()
        val timeoutGuard = this.guard
        GlobalScope.launch { timeoutGuard.runNativeCheck() }
        val b1 = TimeoutGuard.counterB
        val i2 = b1 xor 0x27
        val i4 = (b1 and 0x27 or i2) shl 1
        val i5 = -i2
        val i6 = (i4 xor i5) + ((i4 and i5) shl 1)
        TimeoutGuard.counterA = i6 % 128
        val i7 = i6 % 2
        if (environmentOf(endpointId) >= 8) {
            val i9 = counterB + 105
            counterA = i9 % 128
            if (i9 % 2 == 0) {
                if (callback is OrigoEndPointSetupCallback) {
                    if (!validateEndpointSetup(callback, endpointId)) {
                        return
                    }
                    if (this.walletDataProvider.isEndpointSetup(endpointId)) {
                        callback.onEndpointSetupComplete()
                        return
                    }
                    this.provisioningHelper.startProvisioning(endpointId, callback, properties, CallbackAdapter(this))
                    return
                }
                val i10 = TextUtils.lastIndexOf("", '0') + 94
                val c2 = (TextUtils.lastIndexOf("", '0', 0) + 12286).toChar()
                val complexToFloat = TypedValue.complexToFloat(0)
                val i11 = 204 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                val objArr = arrayOfNulls<Any>(1)
                decode(i10, c2, i11, objArr)
                val message = (objArr[0] as String).intern()
                throw IllegalArgumentException(message)
            }
            val isSetupCallback = callback is OrigoEndPointSetupCallback
            throw NullPointerException()
        }
        val environment = environmentOf(endpointId)
        val i9 = TextUtils.getOffsetBefore("", 0) + 19
        val c2 = (AndroidCharacter.getMirror('0').code + 41668).toChar()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val i10 = 298 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
        val objArr = arrayOfNulls<Any>(1)
        decode(i9, c2, i10, objArr)
        this.logger.debug((objArr[0] as String).intern(), Integer.valueOf(environment))
        var endpointSetupComplete: Boolean
        try {
            endpointSetupComplete = isEndpointSetupComplete()
        } catch (e2: OrigoLorvoTorException) {
            val i11 = Color.green(0) + 24
            val c3 = (android.os.Process.getThreadPriority(0) + 20 shr 6).toChar()
            val i12 = (ViewConfiguration.getScrollBarSize() shr 8) + 316
            val objArr2 = arrayOfNulls<Any>(1)
            decode(i11, c3, i12, objArr2)
            this.logger.debug((objArr2[0] as String).intern(), e2.getCauseMessage())
            endpointSetupComplete = false
        }
        if (storedEnvironment() == -1) {
            storeEnvironment(environment)
        } else if (environment >= 8 && storedEnvironment() != environment && endpointSetupComplete) {
            val code = OrigoLorvoTorApiErrorCode.ORIGO_ENVIRONMENT_MISMATCH_ERROR
            val i11 = Color.red(0) + 59
            val c3 = View.combineMeasuredStates(0, 0).toChar()
            val i12 = 340 - KeyEvent.getDeadChar(0, 0)
            val objArr2 = arrayOfNulls<Any>(1)
            decode(i11, c3, i12, objArr2)
            val message = (objArr2[0] as String).intern()
            callback.handleLorvoTorTransactionFailed(OrigoLorvoTorException(code, message))
            return
        }
        ApiClient.getInstance().setEnvironment(storedEnvironment())
        val i11 = 97 - (ViewConfiguration.getTouchSlop() shr 8)
        val c3 = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
        val i12 = 399 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val objArr3 = arrayOfNulls<Any>(1)
        decode(i11, c3, i12, objArr3)
        this.logger.debug((objArr3[0] as String).intern(), callback, endpointId, Arrays.toString(properties))
        LorvoTorManager.getInstance().startEvent(StatisticsEvent.EventType.PERSONALIZATION)
        LorvoTorManager.getInstance().startEvent(StatisticsEvent.EventType.PERSONALIZATION_FAILED)
        val lorvoTorCallback = object : MobileKeysCallback {
            var counterA = 0
            var counterB = 1

            override fun handleLorvoTorTransactionCompleted() {
                val b2 = this.counterB
                val i14 = b2 or 0x5f
                val i15 = i14 shl 1
                val i16 = -((b2 and 0x5f).inv() and i14)
                val i17 = ((i15 or i16) shl 1) - (i16 xor i15)
                this.counterA = i17 % 128
                val i18 = i17 % 2
                if (i18 == 0) {
                    LorvoTorManager.getInstance().personalize(this@OrigoLorvoTorImpl, endpointId)
                    callback.handleLorvoTorTransactionCompleted()
                    val a3 = this.counterA
                    val i20 = a3 and 0x17
                    val i21 = ((a3 or 0x17) and i20.inv()) + (i20 shl 1)
                    this.counterB = i21 % 128
                    if (i21 % 2 != 0) {
                        return
                    }
                    throw NullPointerException()
                }
                LorvoTorManager.getInstance().personalize(this@OrigoLorvoTorImpl, endpointId)
                callback.handleLorvoTorTransactionCompleted()
                throw NullPointerException()
            }

            override fun handleLorvoTorTransactionFailed(lorvoTorException: MobileKeysException) {
                val lorvoTorManager = LorvoTorManager.getInstance()
                val failedEndpointId = endpointId
                val i14 = LorvoTorManager.counterB + 113
                LorvoTorManager.counterA = i14 % 128
                val i15 = i14 % 2
                val statistics = lorvoTorManager.statistics
                if (statistics != null) {
                    statistics.addEvent(StatisticsFailureEvent(failedEndpointId, lorvoTorException))
                }
                val eventReporter = lorvoTorManager.eventReporter
                if (eventReporter != null) {
                    eventReporter.report(ReportFailureEvent(failedEndpointId, lorvoTorException))
                    val i16 = LorvoTorManager.counterB + 91
                    LorvoTorManager.counterA = i16 % 128
                    val i17 = i16 % 2
                }
                val i16 = LorvoTorManager.counterA + 125
                LorvoTorManager.counterB = i16 % 128
                val i17 = i16 % 2
                callback.handleLorvoTorTransactionFailed(OrigoLorvoTorException(lorvoTorException))
                val b2 = this.counterB
                val i18 = ((b2 or 0x31) shl 1) - (b2 xor 0x31)
                this.counterA = i18 % 128
                val i19 = i18 % 2
            }
        }
        getOrigoDataProvider()
        val applicationId = LorvoTorManager.getInstance().getApplicationId()
        val setupCallback = EndpointSetupCallback(this, lorvoTorCallback, endpointId, properties, callback)
        val providerCounter = OrigoDataProvider.counterA
        ApiClient.getInstance().execute(PathGetEndpoint(applicationId), CallbackAdapter(setupCallback))
        val i13 = OrigoDataProvider.counterB + 101
        OrigoDataProvider.counterA = i13 % 128
        if (i13 % 2 != 0) {
            throw NullPointerException()
        }
    }
}
