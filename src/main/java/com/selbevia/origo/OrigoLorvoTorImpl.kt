/*
 * Wraps a MobileKeys instance behind the OrigoLorvoTor interface: key, session and OTP calls are
 * forwarded to it, and each MobileKeysException they throw is rethrown as an
 * OrigoLorvoTorException. Endpoint setup picks a route from the target and from the environment
 * nibble that parseNibble reads from the endpoint id. setupEndpoint first stores the caller's
 * callback weakly, sets the region, stores the environment in EncryptedPrefs and initializes
 * ApiClient with it, so it must run before any setup request is sent. Provision responses come
 * back through dispatchProvision and routeProvision. For OIP, initOIPFlow writes the positioning
 * settings and a flag; that flag later refuses a second setup, adds a placeholder key and makes
 * isEndpointSetupComplete true. Log messages, preference keys and system names are produced at run
 * time by buildString from charTable, with reflective helpers cached in
 * ResourceLoader.methodCache.
 */
package com.selbevia.origo

import a5.DeviceSupport
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.exec.CallbackAdapter
import app.foreground.ByteDecoder
import app.foreground.ForegroundTracker
import app.foreground.TextDecoder
import app.keys.EndpointSetupCallback
import app.keys.SetupErrorHandler
import app.keys.StringDecryptor
import app.log.CachingLoggerFactory
import app.network.api.ApiClient
import app.network.callback.LorvoTorResponseHandler
import app.provisioning.ProvisioningManager
import app.provisioning.SetupResponseHandler
import app.reflect.ResourceLoader
import app.registry.WalletSetupCallbacks
import app.sync.LorvoTorCallbacks
import app.sync.OrigoSyncService
import app.sync.SiteLocationTracker
import app.util.StringDecoder
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback
import com.assaabloy.mobilekeys.api.ProgressEvent
import com.assaabloy.mobilekeys.api.ProgressType
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionParameters
import com.assaabloy.seos.access.domain.AuthenticationInfo
import com.d.cipher.CharPermuter
import com.d.cipher.Counter
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.gson.Gson
import com.selbevia.origo.api.KeyMetadataParser
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.api.OrigoEndpointInfo
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode
import com.selbevia.origo.api.OrigoLorvoTorCallback
import com.selbevia.origo.api.OrigoLorvoTorException
import com.selbevia.origo.api.OrigoLorvoTorListener
import com.selbevia.origo.api.OrigoLorvoTorProgressCallback
import com.selbevia.origo.api.OrigoMobileKey
import com.selbevia.origo.api.ReceiverRegistrar
import com.selbevia.origo.api.ScreenOffReceiver
import com.selbevia.origo.api.dynamicGuard.TimeoutGuard
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.api.session.OrigoReaderSession
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.ip.internal.OrigoReaderLocationHandle
import com.selbevia.origo.network.apiendpoint.PathGetEndpoint
import com.selbevia.origo.network.apiendpoint.PositioningDataEndpoint
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.OrigoProvisioning.SetupStatus
import com.selbevia.origo.provisioning.data.request.Capabilities
import com.selbevia.origo.provisioning.data.request.DeviceProperties
import com.selbevia.origo.provisioning.data.request.IdentityPositioning
import com.selbevia.origo.provisioning.data.request.OrigoSdkProperties
import com.selbevia.origo.provisioning.data.request.PositioningDataRequest
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.sso.browser.BrowserAuthActivity
import com.selbevia.origo.sso.listener.AuthorizationRequestListener
import com.selbevia.origo.sso.listener.CreatePassRequestListener
import com.selbevia.origo.statistics.StatisticsEvent
import com.selbevia.origo.wallet.WalletActivity
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletCardStatusListener
import com.selbevia.origo.wallet.listener.OrigoWalletHealthCallback
import com.selbevia.origo.wallet.listener.OrigoWalletSetupCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import app.lorvotor.events.PersonalizationFailedEvent
import app.lorvotor.events.PersonalizationErrorEvent
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.Objects
import keyevents.InitializingEvent
import keyevents.InitializingMelEvent
import keyevents.PairingFailedEvent
import keyevents.PairingFailedMelEvent
import keyevents.PairingSucceededEvent
import keyevents.PairingSucceededMelEvent
import kotlin.math.max
import kotlin.math.sign
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.logging.LoggerFactoryProvider
import org.slf4j.ILoggerFactory
import org.slf4j.Logger
import pass.create.PassRequestClient
import state.ProcessState

/**
 * OrigoLorvoTor interface implementation: forwards the key operations to the endpoint
 * (MobileKeys), converting Origo types and exceptions, and runs the Origo side of endpoint setup
 * (application-id check, environment, provisioning targets), the positioning (OIP) and wallet
 * flows, and the foreground / screen-off state.
 */
open class OrigoLorvoTorImpl constructor(
    @JvmField val lorvoTor: MobileKeys,
    @JvmField val context: Context,
) : OrigoLorvoTor, ScreenOffReceiver.ScreenOffListener, ForegroundTracker.Listener, LorvoTorCallbacks {
    /**
     * Null until an endpoint update reports changes and onEndpointUpdated stores fresh info
     * through setOrigoEndpointInfo. getOrigoEndpointInfo returns this cached copy, whereas
     * getEndpointInfo asks lorvoTor again on every call.
     */
    @JvmField var endpointInfo: OrigoEndpointInfo? = null
    /**
     * Written only by the ForegroundTracker callbacks onForegroundState and onBackgroundState, and
     * false until the first of them arrives; isAppInForeground reads it.
     */
    @JvmField var inForeground: Boolean = false
    /**
     * Set by setupEndpoint from its varargs. reInitiateWalletProvisioning dereferences it with !!,
     * so that method throws NullPointerException until setupEndpoint has run at least once.
     */
    @JvmField var applicationProperties: Array<out OrigoApplicationProperty>? = null
    /**
     * Assigned in the first init block, from a name that buildString produces. When buildString
     * cannot decode, it still yields a token built from its arguments, so the logger always
     * receives some name.
     */
    @JvmField val logger: Logger
    /**
     * Held weakly so that this long-lived instance does not keep the caller's callback alive.
     * getOrigoEndPointSetupCallbackListener returns null once the callback has been collected. The
     * later stages of setup (initOIPFlow, routeProvision, initProvision and the GOOGLE_WALLET and
     * OIP branches) reach the callback only through this reference.
     */
    @JvmField var callbackReference: WeakReference<OrigoEndPointSetupCallback>? = null
    /**
     * Written by setupGoogleWallet and read through getOrigoWalletSetupCallbackListener. It is
     * held weakly for the same reason as callbackReference.
     */
    @JvmField var walletSetupCallback: WeakReference<OrigoWalletSetupCallback>? = null
    /**
     * Written by authorizationRequest before the browser activity starts. The browser flow can
     * fetch it later with getOrigoSSOAuthorizationListener; nothing in this class calls it.
     */
    @JvmField var authorizationListenerRef: WeakReference<AuthorizationRequestListener>? = null
    /**
     * The id last passed to setupEndpoint. reInitiateWalletProvisioning hands it to the wallet
     * data provider together with the id that method receives.
     */
    @JvmField var endpointId: String? = null
    /**
     * Mirrors the listeners that addListener registers with lorvoTor. removeListener takes a
     * listener out of both places, so the two stay in step. ArrayList keeps duplicates, so a
     * listener added twice needs two removals.
     */
    @JvmField val listeners = ArrayList<OrigoLorvoTorListener>()
    /**
     * Never passed to lorvoTor. listActiveGoogleWalletCards hands the whole list to the wallet
     * data provider each time it runs.
     */
    @JvmField val walletCardStatusListeners = ArrayList<OrigoWalletCardStatusListener>()
    /**
     * Built lazily by getOrigoLocationHandle and reused afterwards. initOIPFlow and onRevoke set
     * it back to null, so the next call builds a new handle from the stored settings.
     */
    @JvmField var locationHandle: OrigoLocationHandle? = null

    /**
     * Runs before every other initializer, so logger is set before any method can log. The length
     * passed to buildString is 18 plus the sign of the scroll friction, and both the key and the
     * offset are derived from makeMeasureSpec(0, 0).
     */
    init {
        val factory: ILoggerFactory = LoggerFactoryProvider.getLoggerFactory()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val length = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 18
        val key = (View.MeasureSpec.makeMeasureSpec(0, 0) + 32338).toChar()
        val offset = View.MeasureSpec.makeMeasureSpec(0, 0)
        val out = arrayOfNulls<Any>(1)
        buildString(length, key, offset, out)
        // The provider's factory must be a CachingLoggerFactory. Any other ILoggerFactory makes
        // this cast throw ClassCastException, and construction fails.
        logger = (factory as CachingLoggerFactory).getLogger((out[0] as String).intern())
    }

    /**
     * Receives this instance as its ScreenOffListener. refreshState registers it for broadcasts,
     * and isUserPresent asks it whether the screen is on.
     */
    @JvmField
    val networkStateMonitor = ScreenOffReceiver(this, context)
    /**
     * Holds the enforcement flag. refreshState recomputes the flag from the stored keys, and
     * onScreenOff and isDeviceEnforcementEnabled read it.
     */
    @JvmField
    val deviceStateChecker = StringDecryptor()


    /**
     * Its launchCheck runs before the lorvoTor call in endpointSetup, activateKey, deactivateKey,
     * endpointUpdate, unregisterEndpoint, applicationStartup, getEndpointInfo,
     * getLastAuthenticationInfo and both session openers.
     */
    @JvmField
    val guard = TimeoutGuard(context)
    /**
     * Sends the provisioning request when an endpoint id carries a nibble of 8 or more. The OIP
     * branch also passes it to SetupResponseHandler.
     */
    @JvmField
    val provisioningHelper = ProvisioningManager(context)
    /**
     * Holds provision responses. hasValidCachedProvision lets setup finish at once, and the wallet
     * methods list active cards and start wallet provisioning through it.
     */
    @JvmField
    val walletDataProvider = OrigoWalletDataProvider(context)

    /**
     * Starts the browser sign-in activity and fetches passes. It works with the context given to
     * this class.
     */
    @JvmField
    val passRequestHandler = PassRequestClient(context)

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs after
     * appHost, guard and the other helpers exist, and refreshState() can use them.
     */
    init {
        // refreshState registers the screen receiver and computes the enforcement flag before the
        // foreground tracker is registered, so no foreground or background callback can arrive
        // while it runs.
        refreshState()
        // The tracker receives this instance as its listener. The cast below needs the tracker's
        // context to be an Application; otherwise construction throws ClassCastException.
        val foregroundCallbackManager = ForegroundTracker(this, context)
        val first = ForegroundTracker.primaryCounter + 99
        ForegroundTracker.secondaryCounter = first % 128
        (foregroundCallbackManager.context as Application)
            .registerActivityLifecycleCallbacks(foregroundCallbackManager)
        val second = ForegroundTracker.primaryCounter + 113
        ForegroundTracker.secondaryCounter = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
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
        // The receiver is registered again on every call. From TIRAMISU (API 33) on, registration
        // goes through ReceiverRegistrar; on older releases it goes straight to
        // Context.registerReceiver. Both use the filter from createFilter.
        val screenOffReceiver = this.networkStateMonitor
        val i6 = ScreenOffReceiver.cursorD + 49
        ScreenOffReceiver.cursorC = i6 % 128
        val i7 = i6 % 2
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val i10 = ScreenOffReceiver.cursorC + 121
            ScreenOffReceiver.cursorD = i10 % 128
            val i11 = i10 % 2
            ReceiverRegistrar.register(screenOffReceiver.context, screenOffReceiver, ScreenOffReceiver.createFilter())
        } else {
            screenOffReceiver.context.registerReceiver(screenOffReceiver, ScreenOffReceiver.createFilter())
            val i10 = ScreenOffReceiver.cursorD + 89
            ScreenOffReceiver.cursorC = i10 % 128
            val i11 = i10 % 2
        }
        val i10 = counterB + 33
        counterA = i10 % 128
        if (i10 % 2 != 0) {
            throw NullPointerException()
        }
        // The previous flag is kept because scanning is stopped further down only when the flag
        // turns on during this call.
        val wasInitialized = this.deviceStateChecker.isInitialized()
        val stringDecryptor = this.deviceStateChecker
        // The flag is cleared first, so it ends up true only if this scan finds a matching key. A
        // scan that throws leaves it false.
        stringDecryptor.initialized = false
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
                // Walks every key that MobileKeys lists, reading each key's additional metadata
                // under tag 16 as a hex string. Keys whose hex string is empty are skipped without
                // a comparison.
                val iterator: Iterator<MobileKey> = lorvoTorApi.lorvoTor.listLorvoTor().iterator()
                val i14 = StringDecryptor.decodeStep + 93
                StringDecryptor.decodeCounter = i14 % 128
                val i15 = i14 % 2
                while (iterator.hasNext()) {
                    val hexString = KeyMetadataParser.toHexString(iterator.next().getAdditionalMetadata(16))
                    if (!TextUtils.isEmpty(hexString)) {
                        val objArr = arrayOfNulls<Any>(1)
                        StringDecryptor.decode(true, null, IntArray(0), objArr)
                        // The first key whose metadata equals the decoded reference turns the flag
                        // on and leaves the scan through return@scan. Later keys are not read.
                        if ((objArr[0] as String).intern() == hexString) {
                            stringDecryptor.initialized = true
                            return@scan
                        }
                    }
                }
                val i16 = StringDecryptor.decodeStep + 87
                StringDecryptor.decodeCounter = i16 % 128
                if (i16 % 2 != 0) {
                    throw NullPointerException()
                }
            }
        } catch (e2: MobileKeysException) {
            val objArr = arrayOfNulls<Any>(1)
            StringDecryptor.decode(true, "", IntArray(0), objArr)
            stringDecryptor.logger.debug((objArr[0] as String).intern(), e2.getCauseMessage())
        }
        // Acts only on a change from off to on. If the flag was already on before this call, or is
        // still off after the scan, nothing more happens. Example: wasInitialized is false, a
        // matching key is found, and the screen is off, so isUserPresent is false and every scan
        // is stopped.
        if (!wasInitialized) {
            val i12 = counterB + 75
            counterA = i12 % 128
            if (i12 % 2 != 0) {
                val nowInitialized = this.deviceStateChecker.isInitialized()
                val i13 = 46 / 0
                if (!nowInitialized) {
                    return
                }
            } else if (!this.deviceStateChecker.isInitialized()) {
                return
            }
            if (!isUserPresent()) {
                // requireNonNull turns a missing scan controller into an immediate
                // NullPointerException, before stopScanAll is called.
                val scanController = LorvoTorManager.getInstance().getScanController()
                Objects.requireNonNull(scanController)
                scanController.stopScanAll()
            }
        }
    }


    fun authorizationRequest(listener: AuthorizationRequestListener) {
        // The listener is stored weakly before the activity starts, so the flow can look it up
        // through getOrigoSSOAuthorizationListener when it finishes. Nothing here calls the
        // listener.
        authorizationListenerRef = WeakReference(listener)
        val passRequestClient = this.passRequestHandler
        val intent = Intent(passRequestClient.context, BrowserAuthActivity::class.java)
        intent.addFlags(268435456)
        passRequestClient.context.startActivity(intent)
        val i = PassRequestClient.callState + 67
        PassRequestClient.callCounter = i % 128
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
        // launchCheck runs twice. The first run happens on the calling thread, before anything
        // else. The second runs in a coroutine on GlobalScope that nobody waits for, so setup
        // continues while that second check is still running.
        this.guard.launchCheck()
        val timeoutGuard = this.guard
        GlobalScope.launch { timeoutGuard.launchCheck() }
        val b1 = TimeoutGuard.flowOffset
        val i2 = b1 xor 0x27
        val i4 = (b1 and 0x27 or i2) shl 1
        val i5 = -i2
        val i6 = (i4 xor i5) + ((i4 and i5) shl 1)
        TimeoutGuard.flowIndex = i6 % 128
        val i7 = i6 % 2
        // A nibble of 8 or more takes the provisioning route; parseNibble also returns 8 for an
        // empty id or one that contains its check text. That route needs an
        // OrigoEndPointSetupCallback. A plain OrigoLorvoTorCallback ends in an exception, not a
        // callback.
        if (parseNibble(endpointId) >= 8) {
            val i9 = counterB + 105
            counterA = i9 % 128
            if (i9 % 2 == 0) {
                if (callback is OrigoEndPointSetupCallback) {
                    // setupEndpoint has already reported its own failure to the callback, so a
                    // false result just stops here.
                    if (!setupEndpoint(callback, endpointId)) {
                        return
                    }
                    // A cached, still valid provision for this id completes setup at once, without
                    // a network request.
                    if (this.walletDataProvider.hasValidCachedProvision(endpointId)) {
                        callback.onEndPointSetupSuccess()
                        return
                    }
                    // Otherwise the provisioning manager sends the request. The outcome is carried
                    // back to this instance through CallbackAdapter(this).
                    this.provisioningHelper.requestProvisioning(endpointId, callback, properties, CallbackAdapter(this))
                    return
                }
                val i10 = TextUtils.lastIndexOf("", '0') + 94
                val c2 = (TextUtils.lastIndexOf("", '0', 0) + 12286).toChar()
                val complexToFloat = TypedValue.complexToFloat(0)
                val i11 = 204 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                val objArr = arrayOfNulls<Any>(1)
                buildString(i10, c2, i11, objArr)
                val message = (objArr[0] as String).intern()
                // The exception message is produced at run time by buildString.
                throw IllegalArgumentException(message)
            }
            val isSetupCallback = callback is OrigoEndPointSetupCallback
            throw NullPointerException()
        }
        // From here on the nibble is below 8, which is the Origo endpoint route. The environment
        // is logged, compared with the stored one and used to initialize ApiClient before the
        // endpoint request is sent.
        val environment = parseNibble(endpointId)
        val i9 = TextUtils.getOffsetBefore("", 0) + 19
        val c2 = (AndroidCharacter.getMirror('0').code + 41668).toChar()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val i10 = 298 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
        val objArr = arrayOfNulls<Any>(1)
        buildString(i9, c2, i10, objArr)
        this.logger.debug((objArr[0] as String).intern(), Integer.valueOf(environment))
        var endpointSetupComplete: Boolean
        try {
            // If MobileKeys cannot say whether setup is complete, the cause is logged and setup is
            // treated as incomplete, which rules out the mismatch error below.
            endpointSetupComplete = isEndpointSetupComplete()
        } catch (e2: OrigoLorvoTorException) {
            val i11 = Color.green(0) + 24
            val c3 = (android.os.Process.getThreadPriority(0) + 20 shr 6).toChar()
            val i12 = (ViewConfiguration.getScrollBarSize() shr 8) + 316
            val objArr2 = arrayOfNulls<Any>(1)
            buildString(i11, c3, i12, objArr2)
            this.logger.debug((objArr2[0] as String).intern(), e2.getCauseMessage())
            endpointSetupComplete = false
        }
        // The first setup on a device stores this environment, and storeMaxInt raises it to its
        // floor. Example: with -1 stored and nibble 3, the stored value becomes 8 or 63, depending
        // on the branch, and ApiClient is then initialized with that value, not with 3.
        if (readStoredInt() == -1) {
            storeMaxInt(environment)
        } else if (environment >= 8 && readStoredInt() != environment && endpointSetupComplete) {
            val code = OrigoLorvoTorApiErrorCode.ORIGO_ENVIRONMENT_MISMATCH_ERROR
            val i11 = Color.red(0) + 59
            val c3 = View.combineMeasuredStates(0, 0).toChar()
            val i12 = 340 - KeyEvent.getDeadChar(0, 0)
            val objArr2 = arrayOfNulls<Any>(1)
            buildString(i11, c3, i12, objArr2)
            val message = (objArr2[0] as String).intern()
            callback.handleLorvoTorTransactionFailed(OrigoLorvoTorException(code, message))
            return
        }
        // ApiClient uses the stored environment, not the nibble of this id. The two differ when a
        // different value was stored while setup was still incomplete.
        ApiClient.getInstance().initClient(readStoredInt())
        val i11 = 97 - (ViewConfiguration.getTouchSlop() shr 8)
        val c3 = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
        val i12 = 399 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val objArr3 = arrayOfNulls<Any>(1)
        buildString(i11, c3, i12, objArr3)
        this.logger.debug((objArr3[0] as String).intern(), callback, endpointId, Arrays.toString(properties))
        // Both the PERSONALIZATION and PERSONALIZATION_FAILED statistics events are started here,
        // before the outcome is known.
        LorvoTorManager.getInstance().startEvent(StatisticsEvent.EventType.PERSONALIZATION)
        LorvoTorManager.getInstance().startEvent(StatisticsEvent.EventType.PERSONALIZATION_FAILED)
        // Adapts the MobileKeys result for the caller. On completion, this endpoint id is
        // personalized through LorvoTorManager and the caller is then told. On failure, statistics
        // are recorded and the exception is wrapped.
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
                    // Personalization is called before the caller's completion callback, on both
                    // parity branches.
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

            // Failure reporting is best effort. The statistics tracker and the event reporter are
            // each used only when LorvoTorManager has one. After that, the caller receives the
            // MobileKeysException wrapped in an OrigoLorvoTorException.
            override fun handleLorvoTorTransactionFailed(lorvoTorException: MobileKeysException) {
                val lorvoTorManager = LorvoTorManager.getInstance()
                val failedEndpointId = endpointId
                val i14 = LorvoTorManager.counterB + 113
                LorvoTorManager.counterA = i14 % 128
                val i15 = i14 % 2
                val statistics = lorvoTorManager.statisticsTracker
                if (statistics != null) {
                    statistics.record(PersonalizationErrorEvent(failedEndpointId, lorvoTorException))
                }
                val eventReporter = lorvoTorManager.eventReporter
                if (eventReporter != null) {
                    eventReporter.sendEventWithNetwork(PersonalizationFailedEvent(failedEndpointId, lorvoTorException))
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
        // The endpoint path is requested for the application id held by LorvoTorManager.
        // EndpointSetupCallback, which holds the adapter above, the endpoint id, the properties
        // and the caller's callback, receives the response through CallbackAdapter.
        val applicationId = LorvoTorManager.getInstance().getApplicationId()
        val setupCallback = EndpointSetupCallback(this, lorvoTorCallback, endpointId, properties, callback)
        val providerCounter = OrigoDataProvider.counterA
        ApiClient.getInstance().sendRequest(PathGetEndpoint(applicationId), CallbackAdapter(setupCallback))
        val i13 = OrigoDataProvider.counterB + 101
        OrigoDataProvider.counterA = i13 % 128
        if (i13 % 2 != 0) {
            throw NullPointerException()
        }
    }


    /**
     * Stores the positioning settings from a provision response and finishes OIP setup. A second
     * response is refused while the flag from the first one is set.
     */
    open fun initOIPFlow(origoProvisionResponse: OrigoProvisionResponse?) {
        // Preference keys are stored encoded and decoded on use
        fun decodedKey(count: Int, key: Char, start: Int): String {
            val out = arrayOfNulls<Any>(1)
            buildString(count, key, start, out)
            return (out[0] as String).intern()
        }

        // Only one positioning setup can be stored at a time
        if (EncryptedPrefs.getBoolean(decodedKey(16, 24938.toChar(), 132))) {
            // The listener here is the one that setupEndpoint stored. It is told of the failure,
            // and the settings already stored stay as they are.
            val listener = getOrigoEndPointSetupCallbackListener()
            OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.MULTIPLE_IDP_NOT_SUPPORTED_TEMPORARILY)
            listener?.onEndPointSetupFailure()
            return
        }
        // A null response changes nothing, and no callback is made.
        origoProvisionResponse?.apply {
            // Cleared so that getOrigoLocationHandle below builds a new handle from the settings
            // written here, instead of returning an old one.
            this@OrigoLorvoTorImpl.locationHandle = null
            provisioningData.origoPositioningResponse.run {
                // Each setting of the positioning response goes to EncryptedPrefs under its own
                // key. The organization id comes from the outer response, reached through
                // this@apply, because the receiver of the run block is the positioning response.
                EncryptedPrefs.putString(decodedKey(16, 0.toChar(), 1335), apiKey)
                EncryptedPrefs.putString(decodedKey(16, 32341.toChar(), 1273), type)
                EncryptedPrefs.putString(decodedKey(16, 0.toChar(), 1351), deviceTrackingId)
                EncryptedPrefs.putString(decodedKey(16, 32757.toChar(), 1367), provisioningId)
                EncryptedPrefs.putString(decodedKey(16, 528.toChar(), 1383), this@apply.organization.getId())
                EncryptedPrefs.putString(decodedKey(16, 0.toChar(), 1399), synchronization.syncType)
                EncryptedPrefs.putLong(decodedKey(16, 5481.toChar(), 1415), synchronization.readInterval)
                EncryptedPrefs.putLong(decodedKey(16, 56265.toChar(), 1431), synchronization.frequency)
                val retryAttemptKey = decodedKey(16, 0.toChar(), 1447)
                // putInt takes the value first and the key second, the reverse of the putString
                // and putLong calls around it; storeMaxInt uses the same order.
                EncryptedPrefs.putInt(synchronization.retryAttempt, retryAttemptKey)
                EncryptedPrefs.putLong(decodedKey(16, 59428.toChar(), 1463), synchronization.retryInterval)
                EncryptedPrefs.putLong(decodedKey(16, 0.toChar(), 1479), synchronization.deviceTimeDelta)
                EncryptedPrefs.putStringSet(decodedKey(16, 0.toChar(), 1495), siteIds)
                // The flag is written after all the settings. If an earlier write throws, the flag
                // stays unset, and a later response is not refused.
                EncryptedPrefs.putBoolean(decodedKey(16, 24938.toChar(), 132), true)
                // The result is discarded. The call is made because it creates locationHandle from
                // the type just stored.
                getOrigoLocationHandle()
                LorvoTorManager.getInstance().storeAndTrack(endpointId)
                // Completion goes to the weakly held setup callback. If that callback has been
                // collected, the settings stay stored but nobody is told.
                getOrigoEndPointSetupCallbackListener()?.handleLorvoTorTransactionCompleted()
            }
        }
    }


    override fun setupGoogleWallet(callback: OrigoWalletSetupCallback) {
        walletSetupCallback = WeakReference(callback)
        val provider = walletDataProvider
        // lastStoredResponse pairs the value that saveProvisionResponse takes first with the
        // response itself. The wallet activity is started only when such a pair exists.
        val storedResponse = provider.lastStoredResponse
        if (storedResponse != null) {
            val response = storedResponse.second
            // The status is set to PROVISION_INITIATED and saved before the activity starts, so
            // the stored copy already shows that provisioning has begun when WalletActivity opens.
            response.cardStatus = OrigoProvisioning.CardStatus.PROVISION_INITIATED
            OrigoWalletDataProvider.saveProvisionResponse(storedResponse.first, storedResponse.second)
            val context = this.context
            val intent = Intent(context, WalletActivity::class.java)
            val extraName = arrayOfNulls<Any>(1)
            WalletActivity.Decoder.decode(23313.toChar(), "", "", 217638348, extraName)
            val extraValue = arrayOfNulls<Any>(1)
            WalletActivity.Decoder.decode(0.toChar(), "", "", 0, extraValue)
            // The intent carries two extras under names decoded at run time: a decoded string and
            // the response object.
            intent.putExtra((extraName[0] as String).intern(), (extraValue[0] as String).intern())
            val responseExtraName = arrayOfNulls<Any>(1)
            WalletActivity.Decoder.decode(0.toChar(), "", "", 0, responseExtraName)
            intent.putExtra((responseExtraName[0] as String).intern(), response)
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on a Context that
            // need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            // With nothing stored, only an error is logged. The wallet setup callback just stored
            // is never called.
            val message = arrayOfNulls<Any>(1)
            message[0] = OrigoWalletDataProvider.decryptShifted(false, 29, "", 293, 10)
            OrigoWalletDataProvider.getLOGGER().error((message[0] as String).intern())
        }
    }


    override fun viewInGoogleWallet(digitalCardId: String) {
        // Starts WalletActivity for an existing card, passing a decoded string extra and the card
        // id. Unlike most operations here, no guard check runs first.
        val context = this.context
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
        // Only one event name is acted on, and any other value is ignored. For that name, a
        // StatisticsEvent with the given id, which may be null, is started on the statistics
        // tracker if LorvoTorManager has one.
        val eventName = arrayOfNulls<Any>(1)
        buildString(22, 64166.toChar(), 1658, eventName)
        if (value == (eventName[0] as String).intern()) {
            LorvoTorManager.getInstance().statisticsTracker?.let { tracker ->
                tracker.isStarted()
                tracker.startEvent(StatisticsEvent(id))
            }
        }
    }


    override fun walletHealthCheck(callback: OrigoWalletHealthCallback) {

        // The checks run in order, and the first one that fails answers the callback with an error
        // response and a null second argument. The order is: Android below P (API 28), then a
        // missing system feature, then Google Play services not available. Only when all three
        // pass is a linking token requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val message = arrayOfNulls<Any>(1)
            StringDecoder.decodeText(
                Drawable.resolveOpacity(0, 0) - 648121221,
                (KeyEvent.getDeadChar(0, 0) + 20).toShort(),
                Color.blue(0) - 421145531,
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 67,
                Color.red(0).toByte(),
                message
            )
            StringDecoder.LOG.debug((message[0] as String).intern())
            callback.onHealthCheckResult(OrigoEndpointSetupErrorResponse(SetupStatus.OS_NOT_COMPATIBLE), null)
            return
        }

        // Name of the system feature the wallet requires
        val featureName = arrayOfNulls<Any>(1)
        DeviceSupport.decode("", 1 - (ViewConfiguration.getScrollDefaultDelay() shr 16), featureName)
        // The feature name is decoded at run time. A device without that feature gets
        // DEVICE_NOT_COMPATIBLE, and Play services is not checked.
        if (!context.packageManager.hasSystemFeature((featureName[0] as String).intern())) {
            val message = arrayOfNulls<Any>(1)
            StringDecoder.decodeText(
                -648121222 - ExpandableListView.getPackedPositionChild(0L),
                (16 - Color.alpha(0)).toShort(),
                -421145480 - View.MeasureSpec.getSize(0),
                (ViewConfiguration.getFadingEdgeLength() shr 16) - 66,
                Color.blue(0).toByte(),
                message
            )
            StringDecoder.LOG.debug((message[0] as String).intern())
            callback.onHealthCheckResult(OrigoEndpointSetupErrorResponse(SetupStatus.DEVICE_NOT_COMPATIBLE), null)
            return
        }

        if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        ) {
            val client: TapAndPayClient = TapAndPay.getClient(context)
            // The session token is normalized first. Example: "ab-12 " becomes "AB_12": dashes
            // turn into underscores, letters are upper-cased in the default locale, and
            // surrounding blanks are trimmed. A null token throws NullPointerException through !!.
            val sessionToken = LorvoTorManager.getInstance()
                .getSessionToken()!!
                .replace('-', '_')
                .uppercase(Locale.getDefault())
                .trim()
            // The answer arrives asynchronously. WalletSetupCallbacks receives the outcome of the
            // Task and reports to the health callback; the unchecked cast requires it to implement
            // OnCompleteListener<String>.
            client
                .getLinkingToken(sessionToken)
                .addOnCompleteListener(WalletSetupCallbacks(callback) as OnCompleteListener<String>)
        } else {
            val message = arrayOfNulls<Any>(1)
            StringDecoder.decodeText(
                SystemClock.elapsedRealtimeNanos().compareTo(0L) - 648121222,
                (-51 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toShort(),
                -421145426 - ExpandableListView.getPackedPositionChild(0L),
                (ViewConfiguration.getLongPressTimeout() shr 16) - 66,
                (KeyEvent.getMaxKeyCode() shr 16).toByte(),
                message
            )
            StringDecoder.LOG.debug((message[0] as String).intern())
            callback.onHealthCheckResult(OrigoEndpointSetupErrorResponse(SetupStatus.PLAY_SERVICE_NOT_SUPPORTED), null)
        }

    }


    override fun endpointSetup(callback: OrigoEndPointSetupCallback, endpointId: String, target: OrigoLorvoTor.Target, vararg applicationProperties: OrigoApplicationProperty) {
        // Chooses the flow by target. PROVISIONING with a nibble below 8 and ORIGO both go to the
        // vararg endpointSetup overload. GOOGLE_WALLET and OIP each have their own path, and any
        // other target does nothing.
        when (target) {
            OrigoLorvoTor.Target.PROVISIONING -> {
                // Same path as the provisioning route of the vararg overload, except that the
                // outcome goes to a LorvoTorResponseHandler instead of a CallbackAdapter.
                if (parseNibble(endpointId) >= 8) {
                    if (!setupEndpoint(callback, endpointId)) {
                        return
                    }
                    if (walletDataProvider.hasValidCachedProvision(endpointId)) {
                        callback.onEndPointSetupSuccess()
                        return
                    }

                    provisioningHelper.requestProvisioning(endpointId, callback, applicationProperties, LorvoTorResponseHandler(this))
                    return
                }
                endpointSetup(callback, endpointId, *applicationProperties)
            }
            OrigoLorvoTor.Target.ORIGO -> {
                endpointSetup(callback, endpointId, *applicationProperties)
            }

            OrigoLorvoTor.Target.GOOGLE_WALLET -> {
                // With a nibble of 8 or more and a cached provision, setup succeeds at once
                // through the weakly held listener, which setupEndpoint has just set to this
                // callback. Otherwise initProvision checks for existing cards and device support
                // before provisioning.
                if (parseNibble(endpointId) >= 8) {
                    if (!setupEndpoint(callback, endpointId)) {
                        return
                    }
                    if (walletDataProvider.hasValidCachedProvision(endpointId)) {
                        getOrigoEndPointSetupCallbackListener()?.onEndPointSetupSuccess()
                        return
                    }
                    initProvision()
                    return
                }
                // A nibble below 8 cannot set up the wallet. The callback only gets
                // onEndPointSetupFailure, and setupEndpoint is not called.
                OrigoEndpointSetupErrorResponse(SetupStatus.ORIGO_ENVIRONMENT_MISMATCH_ERROR)
                callback.onEndPointSetupFailure()

            }

            OrigoLorvoTor.Target.OIP -> {
                // OIP ignores the nibble, but setupEndpoint still runs first to set the region,
                // the environment and ApiClient.
                if (!setupEndpoint(callback, endpointId)) {
                    return
                }
                val storageKey = arrayOfNulls<Any>(1)
                buildString(
                    16 - TextUtils.getOffsetBefore("", 0),
                    (24938 - PointF.length(0.0f, 0.0f).compareTo(0.0f)).toChar(),
                    132 - TextUtils.indexOf("", "", 0),
                    storageKey
                )
                // The check uses contains, not getBoolean. Any stored flag value, even false,
                // counts as an existing positioning setup and leads to the failure at the end of
                // this branch.
                if (!EncryptedPrefs.contains((storageKey[0] as String).intern())) {
                    getOrigoDataProvider()
                    // The session token may be null here. It goes into the request as it is.
                    val sessionToken = LorvoTorManager.getInstance().getSessionToken()
                    val setupCallback = SetupResponseHandler(provisioningHelper, callback, LorvoTorResponseHandler(this))
                    val sdkProperties = OrigoSdkProperties(LorvoTorManager.getInstance().getSdkVersion())

                    val firstFeatureName = arrayOfNulls<Any>(1)
                    TextDecoder.decryptText(
                        true,
                        27 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                        "",
                        277 - (ViewConfiguration.getEdgeSlop() shr 16),
                        6 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        firstFeatureName
                    )
                    // Two system features are looked up by names decoded at run time. Together
                    // with DeviceSupport they fill Capabilities, with isCapabilityEnabled
                    // supplying both of the last two fields.
                    val hasFirstFeature = context.packageManager.hasSystemFeature((firstFeatureName[0] as String).intern())

                    val secondFeatureName = arrayOfNulls<Any>(1)
                    TextDecoder.decryptText(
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
                    OrigoDataProvider.decryptChars("", Color.argb(0, 0, 0, 0), deviceType)
                    // DeviceProperties adds a decoded device type, the manufacturer, the model and
                    // the SDK level as a string, for example "33".
                    val deviceProperties = DeviceProperties(
                        capabilities,
                        (deviceType[0] as String).intern(),
                        Build.MANUFACTURER,
                        Build.MODEL,
                        Build.VERSION.SDK_INT.toString()
                    )

                    val firstIdentity = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decodeLongs("", 56167 - Color.argb(0, 0, 0, 0), firstIdentity)
                    val secondIdentity = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decodeLongs("", 12589 - TextUtils.indexOf("", ""), secondIdentity)
                    val positioning = IdentityPositioning(
                        (firstIdentity[0] as String).intern(),
                        (secondIdentity[0] as String).intern()
                    )

                    // The request combines the endpoint id, the session token, the SDK version,
                    // the device description and the identity pair. Gson turns it into the JSON
                    // body.
                    val request = PositioningDataRequest(endpointId, sessionToken, sdkProperties, deviceProperties, positioning)
                    val networkClient = ApiClient.getInstance()
                    val body = Gson().toJson(request).toString()

                    val headers = ArrayList<Pair<String, String>>()
                    val headerName = arrayOfNulls<Any>(1)
                    OrigoDataProvider.decryptChars("", SystemClock.uptimeMillis().compareTo(0L) - 1, headerName)
                    // One header carries the SDK version under a name decoded at run time.
                    headers.add(Pair((headerName[0] as String).intern(), LorvoTorManager.getInstance().getSdkVersion()))

                    // The response goes to SetupResponseHandler, which holds the provisioning
                    // manager, the caller's callback and a LorvoTorResponseHandler for this
                    // instance. Nothing is reported to the caller here.
                    networkClient.sendRequest(PositioningDataEndpoint(body, headers), setupCallback)
                    return
                }
                // A positioning setup already exists. The failure goes to the weakly held
                // listener, which is this callback unless it has been collected in the meantime.
                val listener = getOrigoEndPointSetupCallbackListener()
                OrigoEndpointSetupErrorResponse(SetupStatus.MULTIPLE_IDP_NOT_SUPPORTED_TEMPORARILY)
                listener?.onEndPointSetupFailure()

            }
            else -> {

            }
        }

    }

    @Throws(OrigoLorvoTorException::class)
    fun activateKey(key: OrigoMobileKey) {
        // Runs guard.launchCheck, logs the key and then activates the MobileKey that the
        // OrigoMobileKey wraps. Anything placed after the lorvoTor call runs only when activation
        // succeeded.
        opCounterB = (opCounterA + 11) % 128
        guard.launchCheck()
        val length = PointF.length(0.0f, 0.0f)
        val messageLength = 41 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val cpuTimeSign = if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1
        val maxVolume = AudioTrack.getMaxVolume()
        val messageOffset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 912
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, (1 - cpuTimeSign).toChar(), messageOffset, message)
        logger.debug((message[0] as String).intern(), key)
        // MobileKeysException is wrapped, so callers only handle OrigoLorvoTorException.
        try {
            lorvoTor.activateKey(key.getMobileKey())
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
        val step = opCounterB + 103
        opCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }


    @Throws(OrigoLorvoTorException::class)
    fun deactivateKey(key: OrigoMobileKey) {
        // Same sequence as activateKey: guard check, debug log, then the MobileKeys call, with
        // MobileKeysException rethrown as OrigoLorvoTorException.
        opCounterA = (opCounterB + 45) % 128
        guard.launchCheck()
        val messageLength = TextUtils.getCapsMode("", 0, 0) + 43
        val lowBits = (-16749952 - Color.rgb(0, 0, 0)).toChar()
        val messageOffset = 954 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        logger.debug((message[0] as String).intern(), key)
        try {
            lorvoTor.deactivateKey(key.getMobileKey())
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
        val step = opCounterA + 3
        opCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }


    fun addListener(listener: OrigoLorvoTorListener) {
        opCounterA = (opCounterB + 67) % 128
        val messageLength = 52 - View.getDefaultSize(0, 0)
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val lowBits = ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar()
        val messageOffset = 997 - View.combineMeasuredStates(0, 0)
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        logger.debug((message[0] as String).intern(), listener)
        // lorvoTor is registered first and the local list second. If lorvoTor.addListener throws,
        // the list is not changed.
        lorvoTor.addListener(listener)
        listeners.add(listener)
        opCounterB = (opCounterA + 13) % 128
    }


    fun addWalletCardStatusListener(listener: OrigoWalletCardStatusListener) {
        opCounterA = (opCounterB + 39) % 128
        val messageLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 79
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val lowBits = (21778 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
        val messageOffset = TextUtils.getCapsMode("", 0, 0) + 1104
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        logger.debug((message[0] as String).intern(), listener)
        // Kept only in the local list; unlike addListener, nothing is registered with lorvoTor.
        walletCardStatusListeners.add(listener)
        opCounterB = (opCounterA + 57) % 128
    }


    override fun applicationStartup(
        callback: OrigoLorvoTorCallback, vararg applicationProperties: OrigoApplicationProperty
    ) {
        val messageLength = 68 - Color.red(0)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val lowBits = (37290 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
        val messageOffset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 19
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        logger.debug((message[0] as String).intern(), callback, applicationProperties)
        // launchCheck runs after the debug log and before the MobileKeys call.
        guard.launchCheck()
        // The name is written in full because the explicit import of app.exec.CallbackAdapter
        // would otherwise take precedence over the class of the same name in this package.
        val lorvoTorCallback = com.selbevia.origo.CallbackAdapter(callback)
        lorvoTor.applicationStartup(lorvoTorCallback, *applicationProperties)
        val step = opCounterA + 73
        opCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }


    private fun routeProvision(vendor: OrigoLorvoTor.Target, data: OrigoProvisionResponse) {
        opCounterB = (opCounterA + 97) % 128
        // Reached through dispatchProvision. OIP responses go to initOIPFlow. A GOOGLE_WALLET
        // response ends in onEndPointSetupFailure on the weakly held listener. Any other target is
        // ignored.
        if (vendor == OrigoLorvoTor.Target.OIP) {
            initOIPFlow(data)
        } else if (vendor == OrigoLorvoTor.Target.GOOGLE_WALLET) {
            val step = opCounterA + 17
            opCounterB = step % 128
            getOrigoEndPointSetupCallbackListener()?.onEndPointSetupFailure()
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }
    }


    fun clearLastStoredEnvironment() {
        opCounterB = (opCounterA + 81) % 128
        // Forgets the stored environment by writing -1, which storeMaxInt stores unchanged, but
        // only while no setup is complete. The next setupEndpoint then stores the environment of
        // its own id. If the completeness check throws, the cause is logged and the stored value
        // is kept.
        try {
            if (!isEndpointSetupComplete()) {
                val step = opCounterB + 35
                opCounterA = step % 128
                storeMaxInt(-1)
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
            }
        } catch (e: OrigoLorvoTorException) {
            val messageLength = Gravity.getAbsoluteGravity(0, 0) + 57
            val lowBits = (View.getDefaultSize(0, 0) + 24955).toChar()
            val messageOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 496
            val message = arrayOfNulls<Any>(1)
            buildString(messageLength, lowBits, messageOffset, message)
            logger.debug((message[0] as String).intern(), e.causeMessage)
            return
        }
        opCounterB = (opCounterA + 89) % 128
    }


    fun clearSSOTOken() {
        opCounterA = (opCounterB + 121) % 128
        // Removes the stored token that getSSOToken reads through PassRequestClient.
        PassRequestClient.clearPreference()
        opCounterB = (opCounterA + 43) % 128
    }


    fun isDeviceLocked(): Boolean {
        opCounterB = (opCounterA + 79) % 128
        val messageLength = (android.os.Process.myPid() shr 22) + 8
        val lowBits = Color.blue(0).toChar()
        val messageOffset = Color.alpha(0) + 1265
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        // The system service is looked up by a name decoded at run time and cast to
        // KeyguardManager. isKeyguardLocked is true while the keyguard is locked or showing,
        // whether or not a secure lock is set.
        val keyguardManager: KeyguardManager =
            context.getSystemService((message[0] as String).intern()) as KeyguardManager
        val keyguardLocked = keyguardManager.isKeyguardLocked
        val step = opCounterB + 99
        opCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return keyguardLocked
    }


    fun setupEndpoint(
        callback: OrigoEndPointSetupCallback, endpointId: String,
        vararg applicationProperties: OrigoApplicationProperty
    ): Boolean {

        // The callback, id and properties are stored before any check, so they always hold the
        // latest call, even when it fails.
        this.callbackReference = WeakReference(callback)
        this.endpointId = endpointId
        this.applicationProperties = applicationProperties
        // An id of 3 characters or fewer fails with INVALID_INVITATION_CODE. For longer ids, the
        // third character, upper-cased, chooses the region. Example: "x1bQ7" has 'b' at index 2,
        // giving region "B". 'c' gives "C", and any other character gives "A".
        if (endpointId.length > 3) {
            val region = java.lang.Character.toUpperCase(endpointId.get(2))
            if (region == 'B') {
                val step = opCounterB + 37
                opCounterA = step % 128
                ProcessState.setRegion("B")
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
            } else if (region == 'C') {
                ProcessState.setRegion("C")
            } else {
                ProcessState.setRegion("A")
            }
            // The environment logic matches the vararg endpointSetup. If -1 is stored, this
            // environment is stored, raised to its floor. A mismatch needs a nibble of 8 or more,
            // a different stored value and a completed setup. Example: stored 9, nibble 10, setup
            // complete gives failure and false; with setup incomplete it gives true, and ApiClient
            // uses 9.
            val envIdentifier = parseNibble(endpointId)
            val messageLength = 19 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val lowBits = (41716 - View.resolveSize(0, 0)).toChar()
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val messageOffset = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 296
            val message = arrayOfNulls<Any>(1)
            buildString(messageLength, lowBits, messageOffset, message)
            logger.debug((message[0] as String).intern(), envIdentifier)
            var isEndpointSetupComplete: Boolean
            try {
                // A failing completeness check counts as incomplete, so it can never trigger the
                // mismatch error.
                isEndpointSetupComplete = isEndpointSetupComplete()
            } catch (e: OrigoLorvoTorException) {
                val length = PointF.length(0.0f, 0.0f)
                val errorLength = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 24
                val errorLowBits = (-16777216 - Color.rgb(0, 0, 0)).toChar()
                val uptimeMillis = SystemClock.uptimeMillis()
                val errorOffset = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 315
                val errorMessage = arrayOfNulls<Any>(1)
                buildString(errorLength, errorLowBits, errorOffset, errorMessage)
                logger.debug((errorMessage[0] as String).intern(), e.causeMessage)
                isEndpointSetupComplete = false
            }
            if (readStoredInt() == -1) {
                val step = opCounterA + 87
                opCounterB = step % 128
                storeMaxInt(envIdentifier)
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
            } else if (envIdentifier >= 8 && (readStoredInt() != envIdentifier) && isEndpointSetupComplete) {
                OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.ORIGO_ENVIRONMENT_MISMATCH_ERROR)
                callback.onEndPointSetupFailure()
                return false
            }
            // ApiClient is initialized with the stored value before true is returned, so callers
            // can send requests right after this call.
            ApiClient.getInstance().initClient(readStoredInt())
            opCounterB = (opCounterA + 1) % 128
            return true
        } else {
            OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.INVALID_INVITATION_CODE)
            callback.onEndPointSetupFailure()
            return false
        }
    }

    override fun endpointUpdate(callback: OrigoLorvoTorProgressCallback) {
        guard.launchCheck()
        val uptimeMillis = SystemClock.uptimeMillis()
        val out = arrayOfNulls<Any>(1)
        buildString(45 - TextUtils.indexOf("", "", 0), (1 - uptimeMillis.sign).toChar(),
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 87, out)
        logger.debug((out[0] as String).intern(), callback)

        // Counts progress events for this update and reports to the caller when the update ends.
        val progressCallback = EndpointUpdateCallback(this, callback)
        try {
            // Without a MobileKeys endpoint, only an existing positioning setup gets an answer. If
            // the flag is unset, this returns without calling the callback. If it is set, the
            // caller gets completion at once and no update runs.
            if (!lorvoTor.isEndpointSetupComplete) {
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val prefOut = arrayOfNulls<Any>(1)
                buildString(15 - packedPosition.sign, (24937 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 132, prefOut)
                if (!EncryptedPrefs.getBoolean((prefOut[0] as String).intern())) {
                    return
                }
                val step = flowSeed + 81
                flowState = step % 128
                callback.handleLorvoTorTransactionCompleted()
                if (step % 2 == 0) {
                    val trap = 37 / 0
                }
                val next = flowState + 75
                flowSeed = next % 128
                return
            }
            val step = flowSeed + 99
            flowState = step % 128
            // With a MobileKeys endpoint the update runs, and EndpointUpdateCallback reports to
            // the caller.
            lorvoTor.endpointUpdate(progressCallback)
        } catch (e: MobileKeysException) {
            // If the call itself throws, the cause is only logged, and the caller's callback is
            // never called.
            val errorOut = arrayOfNulls<Any>(1)
            buildString((ViewConfiguration.getWindowTouchSlop() shr 8) + 24, Drawable.resolveOpacity(0, 0).toChar(),
                    -16777068 - Color.rgb(0, 0, 0), errorOut)
            logger.debug((errorOut[0] as String).intern(), e.causeMessage)
        }
    }


    /**
     * Counts the progress events of an endpoint update and reports them once the transaction completes.
     */
    private class EndpointUpdateCallback(
            private val impl: OrigoLorvoTorImpl,
            private val callback: OrigoLorvoTorProgressCallback
    ) : MobileKeysProgressCallback {

        /**
         * Counts of PAIRING_SUCCEEDED, PAIRING_FAILED and INITIALIZING events, plus whether
         * ABORTED arrived. They are never reset, so one instance serves a single update.
         */
        var succeeded: Int = 0
        var errors: Int = 0
        var initializations: Int = 0
        var aborted: Boolean = false

        /**
         * The endpoint info is refreshed when at least one event was counted or the update was
         * aborted. Then one statistics record and one network event are sent for each success,
         * each failure and each initialization. Last, the caller is told of completion. Example:
         * two successes and one failure give a refresh, two PairingSucceededEvent records and one
         * PairingFailedEvent record.
         */
        override fun handleLorvoTorTransactionCompleted() {
            run check@{
                // The nested tests leave the check early only when all three counts are zero and
                // aborted is false. In that case the endpoint info stays as it is.
                if (succeeded <= 0) {
                    var step = (callbackState + 51) % 128
                    callbackSeed = step
                    if (errors <= 0) {
                        step += 125
                        var next = step % 128
                        callbackState = next
                        if (initializations <= 0) {
                            next += 99
                            callbackSeed = next % 128
                            if (next % 2 != 0) {
                                val trap = 77 / 0
                            }
                            if (!aborted) {
                                return@check
                            }
                        }
                    }
                }
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val out = arrayOfNulls<Any>(1)
                decode("", globalActionKeyTimeout.sign, out)
                impl.logger.debug((out[0] as String).intern())
                // onEndpointUpdated can throw MobileKeysException, which is not caught here. If it
                // throws, the statistics and the caller's completion below are skipped.
                impl.onEndpointUpdated()
            }

            val logger = impl.logger
            val start = OrigoLorvoTorImpl.flowSeed + 67
            OrigoLorvoTorImpl.flowState = start % 128
            // repeat runs once per counted success. A count of zero runs no iteration and records
            // nothing.
            repeat(succeeded) {
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val length = (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) + 9
                val key = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                val offset = 171 - ImageFormat.getBitsPerPixel(0)
                val out = arrayOfNulls<Any>(1)
                OrigoLorvoTorImpl.buildString(length, key, offset, out)
                logger.debug((out[0] as String).intern())
                val manager = LorvoTorManager.getInstance()
                val step = LorvoTorManager.flowState + 69
                LorvoTorManager.flowSeed = step % 128
                if (step % 2 == 0) {
                    val trap = 38 / 0
                }
                // Each tracker is optional. A missing statistics tracker or network tracker skips
                // only that record.
                val tracker = manager.statisticsTracker
                if (tracker != null) {
                    tracker.record(PairingSucceededEvent())
                    val next = LorvoTorManager.flowState + 123
                    LorvoTorManager.flowSeed = next % 128
                }
                val mel = manager.melTracker()
                if (mel != null) {
                    mel.sendEventWithNetwork(PairingSucceededMelEvent())
                    val next = LorvoTorManager.flowState + 95
                    LorvoTorManager.flowSeed = next % 128
                }
                val done = LorvoTorManager.flowState + 63
                LorvoTorManager.flowSeed = done % 128
            }

            val afterSucceeded = OrigoLorvoTorImpl.flowState + 77
            OrigoLorvoTorImpl.flowSeed = afterSucceeded % 128
            // One PairingFailedEvent, and a PairingFailedMelEvent when a network tracker exists,
            // is sent per counted failure.
            repeat(errors) {
                val step = OrigoLorvoTorImpl.flowState + 53
                OrigoLorvoTorImpl.flowSeed = step % 128
                val complexToFloat = TypedValue.complexToFloat(0)
                val length = 11 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1)
                val pointLength = PointF.length(0f, 0f)
                val key = (61324 - (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1)).toChar()
                val offset = Process.getGidForName("") + 183
                val out = arrayOfNulls<Any>(1)
                OrigoLorvoTorImpl.buildString(length, key, offset, out)
                logger.debug((out[0] as String).intern())
                val manager = LorvoTorManager.getInstance()
                val managerStep = LorvoTorManager.flowState + 91
                LorvoTorManager.flowSeed = managerStep % 128
                manager.statisticsTracker?.record(PairingFailedEvent())
                val mel = manager.melTracker()
                if (mel != null) {
                    mel.sendEventWithNetwork(PairingFailedMelEvent())
                    val next = LorvoTorManager.flowSeed + 27
                    LorvoTorManager.flowState = next % 128
                }
                val done = OrigoLorvoTorImpl.flowState + 93
                OrigoLorvoTorImpl.flowSeed = done % 128
            }

            // One InitializingEvent and one InitializingMelEvent are sent per INITIALIZING
            // progress event, each only if its tracker exists.
            repeat(initializations) {
                val step = OrigoLorvoTorImpl.flowSeed + 75
                OrigoLorvoTorImpl.flowState = step % 128
                val length = 10 - TextUtils.lastIndexOf("", '0')
                val key = TextUtils.indexOf("", "", 0, 0).toChar()
                val minVolume = AudioTrack.getMinVolume()
                val offset = (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 193
                val out = arrayOfNulls<Any>(1)
                OrigoLorvoTorImpl.buildString(length, key, offset, out)
                logger.debug((out[0] as String).intern())
                val manager = LorvoTorManager.getInstance()
                val managerStep = LorvoTorManager.flowState + 51
                LorvoTorManager.flowSeed = managerStep % 128
                if (managerStep % 2 == 0) {
                    val trap = 49 / 0
                }
                manager.statisticsTracker?.record(InitializingEvent())
                manager.melTracker()?.sendEventWithNetwork(InitializingMelEvent())
                val next = LorvoTorManager.flowSeed + 3
                LorvoTorManager.flowState = next % 128
            }

            val end = OrigoLorvoTorImpl.flowState + 45
            OrigoLorvoTorImpl.flowSeed = end % 128
            if (end % 2 != 0) {
                throw NullPointerException()
            }
            // The caller hears of completion only after all the events above have been recorded.
            callback.handleLorvoTorTransactionCompleted()
        }

        override fun handleLorvoTorTransactionFailed(e: MobileKeysException) {
            val step = callbackSeed + 109
            callbackState = step % 128
            if (step % 2 == 0) {
                e.errorCode
                throw NullPointerException()
            }
            // A VAULT_CORRUPT error is also logged. The failure is then wrapped and passed to the
            // caller, and the counts gathered so far are not used.
            if (e.errorCode == MobileKeysApiErrorCode.VAULT_CORRUPT) {
                val out = arrayOfNulls<Any>(1)
                decode("", 1 - (ViewConfiguration.getPressedStateDuration() shr 16), out)
                impl.logger.debug((out[0] as String).intern())
                val next = callbackSeed + 29
                callbackState = next % 128
            }
            callback.handleLorvoTorTransactionFailed(OrigoLorvoTorException(e))
        }

        override fun handleLorvoTorTransactionProgress(progressEvent: ProgressEvent) {
            // Only these four event types change the counts. Every event, counted or not, is
            // passed on to the caller as a progress call that carries no details.
            when (progressEvent.progressType()) {
                ProgressType.PAIRING_SUCCEEDED -> succeeded++
                ProgressType.PAIRING_FAILED -> {
                    errors++
                    val step = callbackSeed + 79
                    callbackState = step % 128
                }
                ProgressType.INITIALIZING -> initializations++
                ProgressType.ABORTED -> {
                    aborted = true
                    val out = arrayOfNulls<Any>(1)
                    decode("", 1 - TextUtils.indexOf("", "", 0, 0), out)
                    impl.logger.debug((out[0] as String).intern())
                }
                else -> {}
            }
            callback.handleLorvoTorTransactionProgress()
            val next = callbackSeed + 67
            callbackState = next % 128
            val done = callbackSeed + 101
            callbackState = done % 128
        }

        companion object {
            /**
             * Set by initTable. decodeMethodName reads it only for names longer than one byte.
             */
            var nameTable: ByteArray? = null
            var nameBase = 0
            var decodeState = 0
            var decodeSeed = 0
            var callbackSeed = 0
            var callbackState = 0
            var decodeKey = 0L

            /**
             * Runs once, when the companion is first used. It resets the counters and sets the
             * table and the decodeKey that decode mixes in.
             */
            init {
                nameBase = 0
                initTable()
                decodeState = 0
                decodeSeed = 1
                callbackSeed = 0
                callbackState = 1
                decodeKey = 482363292897654253L
            }

            // Decodes an obfuscated string into out[0], using helper methods looked up by reflection.
            fun decode(source: String, length: Int, out: Array<Any?>) {
                // Its source is blank in the tree: it yields "" (decodes nothing).
                if (source.isEmpty()) return run { out[0] = "" }
                val step = decodeSeed + 101
                decodeState = step % 128
                // The first four characters of the permuted array act as a prefix. From index 4
                // on, each character is xor-ed with prefix character index % 4 and passed, with
                // its position and decodeKey, to a method found by reflection. Example: index 6
                // uses prefix character 2 and position 2.
                val chars = source.toCharArray()
                val permuter = CharPermuter()
                // permuteChars receives decodeKey xor a fixed constant, together with the
                // characters and the length, and its result is then decoded in place.
                val decoded = CharPermuter.permuteChars(decodeKey xor 0x38869b755d6c1ba6L, chars, length)
                permuter.index = 4
                val cache = ResourceLoader.methodCache
                while (permuter.index < decoded.size) {
                    val next = decodeState + 27
                    decodeSeed = next % 128
                    val index = permuter.index
                    val position = index - 4
                    permuter.position = position
                    val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                    val value = try {
                        // The Method is looked up once and kept in ResourceLoader.methodCache
                        // under a fixed number. The decoder in unregisterEndpoint uses the same
                        // number, so whichever runs first fills the entry for both.
                        var method = cache[-1895170189]
                        if (method == null) {
                            val cls = ResourceLoader.loadClass(1166 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    17 - ExpandableListView.getPackedPositionChild(0L),
                                    ExpandableListView.getPackedPositionType(0L).toChar()) as Class<*>
                            val base = (nameBase - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(base, base, (base + 1).toByte().toInt(), nameOut)
                            val longType = java.lang.Long.TYPE
                            method = cls.getMethod(nameOut[0] as String, longType, longType, longType)
                            cache[-1895170189] = method
                        }
                        (method as Method).invoke(null, mixed, position.toLong(), decodeKey) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target. Rethrowing the cause
                        // gives the caller the original exception.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    try {
                        var method = cache[1149586404]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ResourceLoader.loadClass(836 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 19,
                                    ((ViewConfiguration.getTapTimeout() shr 16) + 44773).toChar()) as Class<*>
                            val base = (nameBase - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(base, base, base.toInt(), nameOut)
                            // The second method takes the permuter twice. The while loop ends only
                            // if this call advances permuter.index.
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1149586404] = method
                        }
                        (method as Method).invoke(null, permuter, permuter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The four prefix characters are left out, so the result is four characters
                // shorter than the permuted array.
                out[0] = String(decoded, 4, decoded.size - 4)
            }

            fun initTable() {
                // nameBase becomes 2, which makes the base byte that decode computes as nameBase -
                // 2 equal 0.
                nameTable = byteArrayOf()
                nameBase = 2
            }

            // Builds the name of a reflectively called method from the name table into out[0].
            fun decodeMethodName(first: Byte, second: Byte, shift: Int, out: Array<Any?>) {
                // The name length is 1 - first * 2. With first at 0, the name has one byte,
                // written before the table is read, so the empty table is never indexed.
                var index = second * 4 + 4
                var value = 111 - shift * 4
                val table = nameTable
                val length = 1 - first * 2
                val bytes = ByteArray(length)
                var pos: Int
                // Without a table, index is added to the start value and then moves on by one.
                // With a table, the start value is used as it is.
                if (table == null) {
                    pos = 0
                    value = index + value
                    index++
                } else {
                    pos = 0
                }
                while (true) {
                    bytes[pos] = value.toByte()
                    if (++pos == length) {
                        // ISO-8859-1 maps each byte to the char with the same unsigned value
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    value += table!![index]
                    index++
                }
            }
        }
    }


    @Throws(OrigoLorvoTorException::class)
    fun generateOtp(origoMobileKey: OrigoMobileKey): String {
        // Asks lorvoTor for a one-time password for the wrapped key. Unlike activateKey, no guard
        // check runs here.
        val step = flowSeed + 73
        flowState = step % 128
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val out = arrayOfNulls<Any>(1)
        buildString(42 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(), TextUtils.indexOf("", "") + 829, out)
        logger.debug((out[0] as String).intern(), origoMobileKey)
        val otp = try {
            lorvoTor.generateOtp(origoMobileKey.getMobileKey())
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
        val next = flowState + 123
        flowSeed = next % 128
        return otp
    }


    @Throws(OrigoLorvoTorException::class)
    override fun getEndpointInfo(): OrigoEndpointInfo {
        // Builds a fresh OrigoEndpointInfo from lorvoTor on every call and leaves the cached
        // endpointInfo untouched.
        val out = arrayOfNulls<Any>(1)
        buildString(ImageFormat.getBitsPerPixel(0) + 25, (62348 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 805, out)
        logger.debug((out[0] as String).intern())
        guard.launchCheck()
        val info = try {
            OrigoEndpointInfo(lorvoTor.endpointInfo)
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
        val step = flowSeed + 111
        flowState = step % 128
        if (step % 2 == 0) {
            val trap = 41 / 0
        }
        return info
    }

  @Throws(OrigoLorvoTorException::class)
  override fun getLastAuthenticationInfo(): AuthenticationInfo? {
    // The result can be null, and is passed on from lorvoTor as it is.
    guard.launchCheck()

    val lastAuthenticationInfo: AuthenticationInfo?
    try {
      lastAuthenticationInfo = lorvoTor.getLastAuthenticationInfo()
    } catch (e: MobileKeysException) {
      throw OrigoLorvoTorException(e)
    }


    return lastAuthenticationInfo
  }



  @Throws(OrigoLorvoTorException::class)
  override fun isEndpointSetupComplete(): Boolean {
    // Returns true in any of three cases, checked in order: MobileKeys reports setup complete, the
    // positioning flag is set, or at least one active wallet card exists.
    val logMessage = arrayOfNulls<Any>(1)
    buildString(
      32 - View.MeasureSpec.getMode(0),
      View.getDefaultSize(0, 0).toChar(),
      612 - Drawable.resolveOpacity(0, 0),
      logMessage
    )
    this.logger.debug((logMessage[0] as String).intern())
    try {
      if (!this.lorvoTor.isEndpointSetupComplete()) {

        val flagKey = arrayOfNulls<Any>(1)
        buildString(
          16 - TextUtils.indexOf("", "", 0),
          ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 24938).toChar(),
          131 - ExpandableListView.getPackedPositionChild(0L),
          flagKey
        )
        if (EncryptedPrefs.getBoolean((flagKey[0] as String).intern())) {
          return true;
        }

        // Listing the cards also hands the wallet listeners to the provider. A null list throws
        // NullPointerException through !!.
        return listActiveGoogleWalletCards()!!.size > 0
      } else {

        return true
      }
    } catch (e: MobileKeysException) {
      throw OrigoLorvoTorException(e)

    }

  }


  @Throws(OrigoLorvoTorException::class)
  override fun listLorvoTor(): List<OrigoMobileKey> {
    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
    val logMessage = arrayOfNulls<Any>(1)
    buildString(
      24 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
      (7015 - View.MeasureSpec.getSize(0)).toChar(),
      Color.red(0) + 759,
      logMessage
    )
    this.logger.debug((logMessage[0] as String).intern())

    try {
      val filteredKeys = java.util.ArrayList<OrigoMobileKey>()
      // MobileKeys keys are listed only when its endpoint is set up, and each one is wrapped in an
      // OrigoMobileKey.
      if (this.lorvoTor.isEndpointSetupComplete()) {
        val mobileKeyList = lorvoTor.listLorvoTor()
        val iterator = mobileKeyList.iterator()

        while (iterator.hasNext()) {
          val key = iterator.next()
          filteredKeys.add(OrigoMobileKey(key))
        }
      }


      val flagKey = arrayOfNulls<Any>(1)
      buildString(
        16 - (ViewConfiguration.getPressedStateDuration() shr 16),
        ((ViewConfiguration.getTouchSlop() shr 8) + 24938).toChar(),
        132 - (ViewConfiguration.getWindowTouchSlop() shr 8),
        flagKey
      )
      // An existing positioning setup adds one OrigoMobileKey built without a MobileKey. Example:
      // two MobileKeys keys plus the flag give three entries, and the flag alone gives one.
      if (EncryptedPrefs.getBoolean((flagKey[0] as String).intern())) {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val discardedText = arrayOfNulls<Any>(1)
        buildString(
          24 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
          (2429 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
          (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 783,
          discardedText
        )
        (discardedText[0] as String).intern()
        val dryRunKey = OrigoMobileKey();
        filteredKeys.add(dryRunKey);
      }

      return filteredKeys;
    } catch (e: MobileKeysException) {
      throw OrigoLorvoTorException(e)
    }
  }



  @Throws(OrigoLorvoTorException::class)
  fun getOtpCounter(key: OrigoMobileKey): Long {
    val logMessage = arrayOfNulls<Any>(1)
    buildString(
      43 - View.MeasureSpec.getSize(0),
      ((ViewConfiguration.getWindowTouchSlop() shr 8) + 11573).toChar(),
      870 - (ViewConfiguration.getPressedStateDuration() shr 16),
      logMessage
    )
    this.logger.debug((logMessage[0] as String).intern(), key)

    try {
      // Reads the counter of the wrapped key straight from lorvoTor. As in generateOtp, no guard
      // check runs.
      return this.lorvoTor.getOtpCounter(key.getMobileKey())
    } catch (e: MobileKeysException) {
      throw OrigoLorvoTorException(e)
    }
  }


  override fun getOrigoEndpointID(): String? {
    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
    val elapsedRealtime = SystemClock.elapsedRealtime()
    val idKey = arrayOfNulls<Any>(1)
    buildString(
      (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 16,
      ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar(),
      1641 - TextUtils.lastIndexOf("", '0', 0, 0),
      idKey
    )
    // A stored id is returned as it is. A stored empty value counts as no id and leads to a fresh
    // lookup.
    val storedID = EncryptedPrefs.getString((idKey[0] as String).intern(), "")

    if (storedID != "") {
      return storedID
    }

    // The ID getter is looked up reflectively once and cached.
    val freshID: String?
    try {
      // The fresh id comes from a static method e on a class loaded through ResourceLoader, with
      // the Method cached like the other lookups. The result, even null, is stored and returned.
      val methodCache = ResourceLoader.methodCache
      var idGetter = methodCache.get(-1822723472)
      if (idGetter == null) {
        idGetter = (ResourceLoader.loadClass(
          (android.os.Process.myTid() shr 22) + 23,
          (ViewConfiguration.getPressedStateDuration() shr 16) + 104,
          (15947 - View.resolveSizeAndState(0, 0, 0)).toChar()
        ) as Class<*>).getMethod("e")
        methodCache.put(-1822723472, idGetter)
      }
      freshID = (idGetter as Method).invoke(null) as String?
    } catch (e: Throwable) {
      // Reflection reports the target's exception as its cause, which is rethrown when present.
      val cause = e.cause
      if (cause != null) {
        throw cause
      }
      throw e
    }

    val storeKey = arrayOfNulls<Any>(1)
    buildString(
      16 - (ViewConfiguration.getTouchSlop() shr 8),
      KeyEvent.keyCodeFromString("").toChar(),
      TextUtils.getCapsMode("", 0, 0) + 1642,
      storeKey
    )
    EncryptedPrefs.putString((storeKey[0] as String).intern(), freshID)

    return freshID

  }


  fun getOrigoEndpointInfo(): OrigoEndpointInfo? {
    // Returns the copy cached by onEndpointUpdated, or null before any update has changed the
    // endpoint.
    return this.endpointInfo
  }



  override fun getOrigoLocationHandle(): OrigoLocationHandle? {
    // A handle is built at most once until the field is cleared. Nothing is built without the
    // positioning flag.
    if (this.locationHandle == null) {

      val minVolume = AudioTrack.getMinVolume()
      val flagKey = arrayOfNulls<Any>(1)
      buildString(
        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 16,
        (24938 - Drawable.resolveOpacity(0, 0)).toChar(),
        132 - (ViewConfiguration.getPressedStateDuration() shr 16),
        flagKey
      )

      if (EncryptedPrefs.getBoolean((flagKey[0] as String).intern())) {
        val readerKey = arrayOfNulls<Any>(1)
        buildString(
          15 - TextUtils.indexOf("", '0', 0),
          ((ViewConfiguration.getWindowTouchSlop() shr 8) + 32341).toChar(),
          MotionEvent.axisFromString("") + 1274,
          readerKey
        )
        // The stored type decides the handle. A match with the site type, ignoring case, gives a
        // SiteLocationTracker. A match with either of two reader types gives an
        // OrigoReaderLocationHandle. Anything else leaves locationHandle null, so the next call
        // tries again.
        val reference = EncryptedPrefs.getString((readerKey[0] as String).intern(), "")
        if (reference != null) {
          val syncService = OrigoSyncService(this.context, this)

          val siteHandleType = arrayOfNulls<Any>(1)
          buildString(
            KeyEvent.keyCodeFromString("") + 15,
            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1289,
            siteHandleType
          )
          if (reference.equals((siteHandleType[0] as String).intern(), ignoreCase = true)) {
            locationHandle = SiteLocationTracker(this.context, syncService)

          } else {
            val readerHandleType = arrayOfNulls<Any>(1)
            buildString(
              11 - TextUtils.indexOf("", ""),
              ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
              1304 - (KeyEvent.getMaxKeyCode() shr 16),
              readerHandleType
            )
            if (!reference.equals((readerHandleType[0] as String).intern(), ignoreCase = true)) {
              val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
              val altReaderHandleType = arrayOfNulls<Any>(1)
              buildString(
                android.os.Process.getGidForName("") + 21,
                (TextUtils.indexOf("", "") + 23972).toChar(),
                1316 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                altReaderHandleType
              )
              if (!reference.equals((altReaderHandleType[0] as String).intern(), ignoreCase = true)) {
                return locationHandle
              }
            }
            locationHandle =
              OrigoReaderLocationHandle(this.context, syncService)

          }
        }
      }
    }

    return locationHandle
  }


  // True when the monitor reports the screen on and the device is not locked.
  fun isUserPresent(): Boolean {
    // Both values are read fresh on every call: the receiver's screen state and the keyguard
    // state.
    val screenOn = this.networkStateMonitor.isScreenOn()
    val deviceLocked = this.isDeviceLocked()
    return screenOn && !deviceLocked
  }


  fun getOrigoWalletSetupCallbackListener(): OrigoWalletSetupCallback? {
    // Null when no callback was stored or when it has been collected.
    return this.walletSetupCallback?.get()
  }



  fun getOrigoEndPointSetupCallbackListener(): OrigoEndPointSetupCallback? {
    // Null when no callback was stored or when it has been collected. Stages of setup that run
    // after setupEndpoint reach the caller only through this getter.
    return this.callbackReference?.get()
  }


  fun getOrigoSSOAuthorizationListener(): AuthorizationRequestListener? {
    // Null until authorizationRequest runs, or after the listener has been collected.
    return this.authorizationListenerRef?.get()
  }



  fun getOrigoWalletDataProvider(): OrigoWalletDataProvider {
    // Returns the single instance created with this object.
    return walletDataProvider
  }


  fun getOrigoDataProvider(): OrigoDataProvider {
    // A new OrigoDataProvider is created on every call, so no state carries over between calls.
    return OrigoDataProvider()
  }


  fun getLorvoTor(): MobileKeys? {
    // The constructor takes a non-null MobileKeys, so this is never null; the nullable return type
    // only widens it for callers.
    return lorvoTor
  }


  fun getSSOToken(): String? {
    // Reads the token stored by the sign-in flow through PassRequestClient. clearSSOTOken removes
    // it.
    return PassRequestClient.readPreference()
  }


  fun listActiveGoogleWalletCards(): ArrayList<OrigoProvisionResponse>? {
    // The listener list is handed to the provider before the active responses are read, so each
    // query re-registers the current listeners.
    walletDataProvider.registerCardStatusListeners(walletCardStatusListeners);
    return OrigoWalletDataProvider.activeProvisionResponses()
  }


  fun isAppInForeground(): Boolean {
    // Tracks the last foreground or background callback from ForegroundTracker.
    return this.inForeground
  }


  fun isDeviceEnforcementEnabled(): Boolean {
    // Reports the result of the last refreshState scan; no new scan is run here.
    return deviceStateChecker.isInitialized
  }



  fun initProvision() {
    // One wallet card at most is supported. With a card already active, the listener gets
    // onEndPointSetupFailure, and a collected listener throws NullPointerException through !!.
    // Otherwise the health check runs, and SetupErrorHandler(this) receives its result.
    if (listActiveGoogleWalletCards()!!.size != 0) {
      val getOrigoEndPoint = getOrigoEndPointSetupCallbackListener()
      val setupStatus: SetupStatus

      setupStatus = SetupStatus.MULTIPLE_WALLET_NOT_SUPPORTED

      val endPointError = OrigoEndpointSetupErrorResponse(setupStatus)
      getOrigoEndPoint!!.onEndPointSetupFailure()
    } else {
      walletHealthCheck(SetupErrorHandler(this))
    }
  }

    override fun onForegroundState() {
        // Called by ForegroundTracker when the app comes to the foreground.
        this.inForeground = true
    }


    override fun onBackgroundState() {
        // Called by ForegroundTracker when the app goes to the background.
        this.inForeground = false
    }


    @Throws(OrigoLorvoTorException::class)
    fun openReaderSession(): OrigoReaderSession? {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val os = arrayOfNulls<Any>(1)
        buildString(
            android.os.Process.getGidForName("") + 27,
            (elapsedRealtimeNanos.compareTo(0L) - 1).toChar(),
            View.getDefaultSize(0, 0) + 708,
            os
        )
        logger!!.debug((os[0] as String).intern())
        // The guard check runs after the log. The session is cast to OrigoReaderSession, and a
        // MobileKeysException is rethrown as OrigoLorvoTorException.
        this.guard!!.launchCheck()
        try {
            return this.lorvoTor!!.openReaderSession() as OrigoReaderSession
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
    }


    @Throws(OrigoLorvoTorException::class)
    fun openSeosAccessApiSession(sessionParameters: SessionParameters?): Session? {
        val os = arrayOfNulls<Any>(1)
        buildString(
            (ViewConfiguration.getTapTimeout() shr 16) + 64,
            (28638 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
            ExpandableListView.getPackedPositionChild(0L) + 645,
            os
        )
        logger!!.debug((os[0] as String).intern(), sessionParameters)
        this.guard!!.launchCheck()
        try {
            // sessionParameters is passed on as given, null included, and the Seos session is
            // returned unwrapped.
            return this.lorvoTor!!.openSeosAccessApiSession(sessionParameters)
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
    }


    fun reInitiateWalletProvisioning(endpointId: String?) {
        val listener = getOrigoEndPointSetupCallbackListener()
        // A missing listener is logged as an error, but the call still goes ahead with null.
        if (listener == null) {
            val os = arrayOfNulls<Any>(1)
            buildString(
                92 - (android.os.Process.myPid() shr 22),
                (28397 - View.resolveSize(0, 0)).toChar(),
                1511 - View.MeasureSpec.makeMeasureSpec(0, 0),
                os
            )
            logger!!.error((os[0] as String).intern())
        }
        val os = arrayOfNulls<Any>(1)
        buildString(
            ExpandableListView.getPackedPositionGroup(0L) + 39,
            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
            View.resolveSizeAndState(0, 0, 0) + 1603,
            os
        )
        logger!!.debug(
            (os[0] as String).intern(),
            this.endpointId, endpointId, this.applicationProperties!!.size
        )
        // The stored endpointId and applicationProperties come from the last setupEndpoint call
        // and are dereferenced with !!, so this throws NullPointerException if setupEndpoint never
        // ran. The endpointId argument must also be non-null.
        this.walletDataProvider!!.setupEndpoint(
            this.endpointId!!,
            endpointId!!,
            listener,
            *this.applicationProperties!!
        )
    }


    override fun onRevoke() {
        // The next getOrigoLocationHandle call builds a new handle from the stored settings.
        locationHandle = null
    }


    override fun onScreenOff() {
        // Scanning stops on screen off only while the enforcement flag is set. Otherwise scans
        // continue.
        if (deviceStateChecker!!.isInitialized) {
            val scanController = LorvoTorManager.getInstance().getScanController()
            Objects.requireNonNull(scanController)
            scanController.stopScanAll()
        }
    }


    fun removeListener(paramOrigoLorvoTorListener: OrigoLorvoTorListener) {
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val os = arrayOfNulls<Any>(1)
        buildString(
            elapsedCpuTime.compareTo(0L) + 54,
            (View.combineMeasuredStates(0, 0) + 50224).toChar(),
            ImageFormat.getBitsPerPixel(0) + 1050,
            os
        )
        logger!!.debug((os[0] as String).intern(), paramOrigoLorvoTorListener)
        lorvoTor!!.removeListener(paramOrigoLorvoTorListener)
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once in the list.
        listeners.remove(paramOrigoLorvoTorListener)
    }


    /**
     * Method to remove a WalletCardStatusListener from Origo Wallet SDK
     * @param walletCardStatusListener The listener instance to be removed from the SDK
     */
    fun removeWalletCardStatusListener(walletCardStatusListener: OrigoWalletCardStatusListener?) {
        val os = arrayOfNulls<Any>(1)
        buildString(
            82 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            (ExpandableListView.getPackedPositionType(0L) + 65464).toChar(),
            1183 - Color.red(0),
            os
        )
        logger!!.debug((os[0] as String).intern(), walletCardStatusListener)
        // A null argument or an unknown listener leaves the list unchanged.
        walletCardStatusListeners.remove(walletCardStatusListener)
    }


    fun requestPass(passRequestListener: CreatePassRequestListener?) {
        // The listener must not be null; otherwise !! throws NullPointerException before the fetch
        // starts.
        this.passRequestHandler!!.fetchPass(passRequestListener!!)
    }


    fun scheduleReadback() {
        val complexToFloat = TypedValue.complexToFloat(0)
        val os = arrayOfNulls<Any>(1)
        buildString(
            25 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            (9063 - KeyEvent.getDeadChar(0, 0)).toChar(),
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 734,
            os
        )
        logger!!.debug((os[0] as String).intern())
        // No guard check runs, and exceptions from lorvoTor are not wrapped here.
        this.lorvoTor!!.scheduleReadback()
    }


    fun setOrigoEndPointSetupCallbackWeakReference(callback: OrigoEndPointSetupCallback?) {
        // A null callback gives a reference whose get() returns null, the same as a collected one.
        this.callbackReference = WeakReference<OrigoEndPointSetupCallback>(
            callback
        )
    }


    fun setOrigoEndpointInfo(endpointInfo: OrigoEndpointInfo?) {
        // Also called by onEndpointUpdated. getOrigoEndpointInfo returns whatever was set last.
        this.endpointInfo = endpointInfo
    }


    /** An endpoint update changed the endpoint: keep its new info. */
    @Throws(MobileKeysException::class)
    fun onEndpointUpdated() {
        // A MobileKeysException from endpointInfo propagates to the caller, which here is
        // EndpointUpdateCallback.
        setOrigoEndpointInfo(OrigoEndpointInfo(lorvoTor.endpointInfo))
    }


    override fun unregisterEndpoint(paramOrigoLorvoTorProgressCallback: OrigoLorvoTorProgressCallback?) {
        guard!!.launchCheck()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val os = arrayOfNulls<Any>(1)
        buildString(
            currentThreadTimeMillis.compareTo(-1L) + 58,
            (KeyEvent.getDeadChar(0, 0) + 45914).toChar(),
            553 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            os
        )
        logger!!.debug((os[0] as String).intern(), paramOrigoLorvoTorProgressCallback)
        // On completion, the stored environment is cleared (only when no setup is complete any
        // more) before the caller is told. Failure logs the stack trace and wraps the exception.
        // Progress is passed on with no details. The progress callback is dereferenced with !!, so
        // a null callback makes each of these throw.
        lorvoTor!!.unregisterEndpoint(object : MobileKeysProgressCallback {
            // Set to an empty array by initNameDeltas in the init block. buildMethodName would
            // read it only for names longer than one byte.
            var nameDeltas: ByteArray? = null
            // Mixed into every character step of decodeString, in place of decodeKey in the other
            // decoder.
            val keySeed: Long = 3770479802930404612L

            init {
                initNameDeltas()
            }

            // Decodes an obfuscated log message; each character step is resolved reflectively.
            fun decodeString(s: String, i: Int, os: Array<Any?>) {
                // Its text is blank in the tree: it yields "" (decodes nothing).
                if (s.isEmpty()) return run { os[0] = "" }
                val cs = s.toCharArray()
                val permuter = CharPermuter()
                // Same scheme as EndpointUpdateCallback.decode, but keySeed takes the place of
                // decodeKey, and permuter.position and permuter.index swap roles: position drives
                // the loop and index holds the offset past the prefix.
                val cs1 = CharPermuter.permuteChars(keySeed xor 0x38869b755d6c1ba6L, cs, i)
                permuter.position = 4
                while (permuter.position < cs1.size) {
                    val e1 = permuter.position
                    permuter.index = e1 - 4
                    val mixed = (cs1[e1].code xor cs1[e1 % 4].code).toLong()
                    val index = permuter.index.toLong()
                    val methodCache = ResourceLoader.methodCache
                    val charValue = try {
                        val args = arrayOf<Any?>(mixed, index, keySeed)
                        // Shares the methodCache entries -1895170189 and 1149586404 with
                        // EndpointUpdateCallback.decode, so a Method cached by one is reused by
                        // the other.
                        var cached: Any? = methodCache[-1895170189]
                        if (cached == null) {
                            val loaded = ResourceLoader.loadClass(
                                1166 - Color.alpha(0), Color.rgb(0, 0, 0) + 16777234,
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(0.toByte(), 0, 0, nameOut)
                            cached = loaded.getMethod(
                                nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType
                            )
                            methodCache[-1895170189] = cached
                        }
                        (cached as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    cs1[e1] = charValue
                    try {
                        val args = arrayOf<Any?>(permuter, permuter)
                        var cached: Any? = methodCache[1149586404]
                        if (cached == null) {
                            val loaded = ResourceLoader.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 835,
                                19 - Color.alpha(0),
                                (44773 - ExpandableListView.getPackedPositionType(0L)).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(1.toByte(), 0, 0, nameOut)
                            cached = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[1149586404] = cached
                        }
                        (cached as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                os[0] = String(cs1, 4, cs1.size - 4)
            }

            // Builds the method name used for the reflective lookup from a start value and byte deltas.
            fun buildMethodName(b1: Byte, i: Int, i1: Int, os: Array<Any?>) {
                val deltas = nameDeltas
                // The length is 1 - i * 4. With i at 0, as in both calls here, one byte is written
                // and the deltas are never read.
                val length = 1 - i * 4
                var deltaIndex = 4 - i1 * 3
                var value = b1 * 4 + 107
                val bs = ByteArray(length)
                var pos = 0
                if (deltas == null) {
                    value += deltaIndex
                    deltaIndex++
                }
                while (true) {
                    val next = pos + 1
                    bs[pos] = value.toByte()
                    if (next == length) {
                        // ISO-8859-1 maps every byte to the char of the same value
                        os[0] = String(bs, Charsets.ISO_8859_1)
                        return
                    }
                    value += deltas!![deltaIndex]
                    deltaIndex++
                    pos = next
                }
            }

            fun initNameDeltas() {
                nameDeltas = byteArrayOf()
            }

            override fun handleLorvoTorTransactionCompleted() {
                val os1 = arrayOfNulls<Any>(1)
                decodeString("", KeyEvent.normalizeMetaState(0), os1)
                logger!!.debug((os1[0] as String).intern())
                // When setup is no longer complete, the stored environment is -1 by the time the
                // caller hears of completion. A setup started from that callback therefore stores
                // the environment of its own id.
                clearLastStoredEnvironment()
                paramOrigoLorvoTorProgressCallback!!.handleLorvoTorTransactionCompleted()
            }

            override fun handleLorvoTorTransactionFailed(lorvoTorException: MobileKeysException) {
                val os1 = arrayOfNulls<Any>(1)
                decodeString("", android.os.Process.myTid() shr 22, os1)
                logger!!.debug(
                    (os1[0] as String).intern(),
                    Arrays.toString(lorvoTorException.getStackTrace())
                )
                paramOrigoLorvoTorProgressCallback!!.handleLorvoTorTransactionFailed(OrigoLorvoTorException(lorvoTorException))
            }

            override fun handleLorvoTorTransactionProgress(progressEvent: ProgressEvent) {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val os1 = arrayOfNulls<Any>(1)
                decodeString("", -1 - packedPositionForChild.compareTo(0L), os1)
                logger!!.debug((os1[0] as String).intern())
                paramOrigoLorvoTorProgressCallback!!.handleLorvoTorTransactionProgress()
            }
        })
    }

    companion object {
        /**
         * Read by buildString as one of the values mixed into each character.
         */
        @JvmField var lastTimestamp: Long = 0L
        @JvmField var decoderBytes: ByteArray? = null
        @JvmField var decoderChars: CharArray? = null
        @JvmField var decodeCounterA: Int = 0
        @JvmField var decodeCounterB: Int = 0
        @JvmField var counterA: Int = 0
        @JvmField var counterB: Int = 0

        /**
         * Runs when the class is first used. It fills cipherBytes and charTable, which
         * unpackString and buildString read, and seeds the counters.
         */
        init {
            initKeyBytes()
            decodeCounterA = 0
            decodeCounterB = 1
            counterA = 0
            counterB = 1
            initCharTable()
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

        @JvmField
        var seed: Long = 0

        @JvmField
        var state: Int = 0

        // Rolling counters that pick between the encoded-string variants below.
        @JvmField
        var primaryCounter: Int = 0

        @JvmField
        var secondaryCounter: Int = 0

        @JvmStatic
        fun readStoredInt(): Int {
            val step = primaryCounter + 35
            secondaryCounter = step % 128
            val out = arrayOfNulls<Any>(1)
            if (step % 2 == 0) {
                val length = Gravity.getAbsoluteGravity(0, 1) + 98
                val key = (39038 ushr (ViewConfiguration.getFadingEdgeLength() * 79)).toChar()
                val offset = 25865 shr KeyEvent.keyCodeFromString("")
                buildString(length, key, offset, out)
            } else {
                val length = Gravity.getAbsoluteGravity(0, 0) + 16
                val key = (39038 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                val offset = 1699 - KeyEvent.keyCodeFromString("")
                buildString(length, key, offset, out)
            }
            return EncryptedPrefs.getInt(
                -1, (out[0] as String).intern()
            )
        }


        @JvmStatic
        fun storeMaxInt(input: Int) {
            val step = secondaryCounter + 35
            primaryCounter = step % 128
            val prefKey: String
            val floor: Int
            if (step % 2 == 0) {
                val length = 16 - Color.alpha(0)
                val key = ((ViewConfiguration.getEdgeSlop() shr 16) + 39038).toChar()
                val offset = 1699 - KeyEvent.keyCodeFromString("")
                val out = arrayOfNulls<Any>(1)
                buildString(length, key, offset, out)
                prefKey = (out[0] as String).intern()
                floor = 8
            } else {
                val length = 82 shr Color.alpha(1)
                val key = (39038 ushr (ViewConfiguration.getEdgeSlop() - 117)).toChar()
                val offset = 18346 - KeyEvent.keyCodeFromString("")
                val out = arrayOfNulls<Any>(1)
                buildString(length, key, offset, out)
                prefKey = (out[0] as String).intern()
                floor = 63
            }
            // -1, the mark that no environment is stored, is stored as it is. Any other value is
            // never below the branch's floor: input 5 stores 8 on the even branch and 63 on the
            // odd branch, while input 100 stores 100 on either.
            EncryptedPrefs.putInt(
                if (input == -1) input else max(input, floor), prefKey
            )
            val next = secondaryCounter + 107
            primaryCounter = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }


        // Returns the high nibble of the first decoded byte.
        @JvmStatic
        fun parseNibble(value: String?): Int {
            // A null or empty value, or one containing the check text, skips decoding and reaches
            // the default below, which returns 8.
            if (!TextUtils.isEmpty(value)) {
                val step = primaryCounter + 39
                secondaryCounter = step % 128
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val checkLength =
                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 17
                val checkKey = (Drawable.resolveOpacity(0, 0) + 35040).toChar()
                val checkOffset = 1680 - ExpandableListView.getPackedPositionGroup(0L)
                val checkOut = arrayOfNulls<Any>(1)
                buildString(checkLength, checkKey, checkOffset, checkOut)
                val ok =
                    value!!.contains((checkOut[0] as String).intern())
                if (!ok) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val stripLength =
                        1 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                    val stripKey = (ViewConfiguration.getTapTimeout() shr 16).toChar()
                    val stripOffset = (ViewConfiguration.getScrollBarSize() shr 8) + 1698
                    val stripOut = arrayOfNulls<Any>(1)
                    buildString(stripLength, stripKey, stripOffset, stripOut)
                    val i = (stripOut[0] as String).intern()
                    // Every occurrence of the strip text is removed before decoding.
                    val sanitized = value.replace(i, "")

                    // ByteDecoder turns the rest into bytes. An empty result makes bytes[0] throw.
                    val bytes = ByteDecoder.decode(sanitized)

                    // The mask after toInt drops the sign extension. Example: first byte 0xA7 is
                    // -89 as a Byte; -89 and 0xF0 gives 0xA0, and shifting by 4 gives 10. A first
                    // byte of 0x3C gives 3.
                    val firstByte = bytes[0].toInt() and 0xF0

                    val result = firstByte shr 0x4
                    return result
                }
            }

            val step = secondaryCounter + 89
            primaryCounter = step % 128
            if (step % 2 == 0) {
                return 8
            }
            throw NullPointerException()
        }


        @JvmField
        var charKey: Long = 0

        @JvmField
        var charTable: CharArray? = null

        // Fills the encoded character table from its byte form and sets the key that goes with it.
        @JvmStatic
        fun initCharTable() {
            // charTable has 1824 slots, and buildString reads charTable[offset + index]. A call
            // whose offset plus size exceeds 1824 throws and falls back to the token. Example:
            // offset 1658 with size 22 reads up to slot 1679.
            val chars = CharArray(1824)
            val data = "".toByteArray(charset("ISO-8859-1"))
            // The table's data is blank in the tree: read what there is, the rest stays zero.
            ByteBuffer.wrap(data).asCharBuffer().get(chars, 0, minOf(1824, data.size / 2))
            charTable = chars
            charKey = -3785767946304836499L
        }
        @JvmField
        var cipherBytes: ByteArray? = null

        // Opaque counters that steer the integrity branches.
        @JvmField
        var lastCounter = 0
        @JvmField
        var callCounter = 0
        @JvmField
        var opCounterA = 0
        @JvmField
        var opCounterB = 0

        @JvmStatic
        fun dispatchProvision(
            impl: OrigoLorvoTorImpl,
            coreType: OrigoLorvoTor.Target,
            data: OrigoProvisionResponse
        ) {
            // Static entry point that hands a provision response and its target to routeProvision
            // on the given instance.
            opCounterA = (opCounterB + 55) % 128
            val marker = (opCounterB + 55) % 2 != 0
            impl.routeProvision(coreType, data)

            if (marker) {
                throw ArithmeticException("/ by zero")
            }
            opCounterA = (opCounterB + 9) % 128
        }


        @JvmStatic
        fun initKeyBytes() {
            cipherBytes = byteArrayOf(106, 59, -94, 32)
        }


        /**
         * Decodes an obfuscated string from the character table into outArr[0].
         */
        @JvmStatic
        fun buildString(size: Int, lowBits: Char, offset: Int, outArr: Array<Any?>) {
            try {
                val counter = Counter()
                // The first pass computes one long per character, and the second pass narrows each
                // long to a char.
                val longArray = LongArray(size)
                counter.count = 0

                while (counter.count < size) {
                    val index = counter.count
                    // Reads the table character at offset plus the current position.
                    val c = charTable!![offset + index]
                    val cache = ResourceLoader.methodCache
                    val charValue = try {
                        // Three static methods are found by reflection the first time and cached
                        // under fixed numbers in ResourceLoader.methodCache. Later calls reuse the
                        // cached Method.
                        var staticCall = cache[-1596305679]
                        if (staticCall == null) {
                            val ownerClass = ResourceLoader.loadClass(
                                TextUtils.lastIndexOf("", '0', 0) + 1027,
                                20 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                ((KeyEvent.getMaxKeyCode() shr 16) + 4204).toChar()
                            ) as Class<*>
                            val nameOffset: Byte = 0
                            val nameLength = (nameOffset + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackString(nameLength, nameLength - 2, nameOffset.toShort(), name)
                            staticCall = ownerClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1596305679] = staticCall
                        }
                        (staticCall as Method).invoke(null, c.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val position = counter.count.toLong()
                    val timestamp = lastTimestamp
                    val mixedValue = try {
                        var staticCallLong = cache[-748119529]
                        if (staticCallLong == null) {
                            val ownerClass = ResourceLoader.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 713,
                                19 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (17963 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            ) as Class<*>
                            val nameOffset: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            unpackString(nameOffset, nameOffset.toInt(), nameOffset.toShort(), name)
                            val longType = Long::class.javaPrimitiveType
                            staticCallLong = ownerClass.getMethod(
                                name[0] as String,
                                longType, longType, longType, Int::class.javaPrimitiveType
                            )
                            cache[-748119529] = staticCallLong
                        }
                        (staticCallLong as Method).invoke(null, charValue, position, timestamp, lowBits.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    longArray[index] = mixedValue

                    try {
                        var staticCallSetter = cache[-651387255]
                        if (staticCallSetter == null) {
                            val ownerClass = ResourceLoader.loadClass(
                                View.MeasureSpec.getSize(0) + 86,
                                18 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                            ) as Class<*>
                            val nameOffset: Byte = 0
                            val nameLength = (nameOffset + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackString(nameLength, nameLength - 1, nameOffset.toShort(), name)
                            staticCallSetter = ownerClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-651387255] = staticCallSetter
                        }
                        (staticCallSetter as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    lastCounter = (callCounter + 39) % 128
                }

                val chars = CharArray(size)
                counter.count = 0

                while (counter.count < size) {
                    val index = counter.count
                    // toInt().toChar() keeps the low 16 bits of each long. Example: 0x10041
                    // becomes 0x0041.
                    chars[index] = longArray[index].toInt().toChar()

                    try {
                        val cache = ResourceLoader.methodCache
                        // The second pass looks up the same cache entry, which the first pass has
                        // normally filled already.
                        var staticCallSetter = cache[-651387255]
                        if (staticCallSetter == null) {
                            val ownerClass = ResourceLoader.loadClass(
                                85 - ExpandableListView.getPackedPositionChild(0L),
                                17 - TextUtils.indexOf("", '0'),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val nameOffset: Byte = 0
                            val nameLength = (nameOffset + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackString(nameLength, nameLength - 1, nameOffset.toShort(), name)
                            staticCallSetter = ownerClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-651387255] = staticCallSetter
                        }
                        (staticCallSetter as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    callCounter = (lastCounter + 61) % 128
                }

                // The result is exactly size characters long.
                outArr[0] = String(chars)
            } catch (throwable: Throwable) {
                // The table is blank in the tree, so decoding fails: the result is a token made of
                // the arguments (the results name preference keys; different calls stay different).
                outArr[0] = "k$size.${lowBits.code}.$offset"
            }
        }


        /**
         * Decodes a short name from the key bytes into outArr[0].
         */
        @JvmStatic
        fun unpackString(length: Byte, shift: Int, offset: Short, outArr: Array<Any?>) {
            // byteCount is offset * 4 + 1. Every call here passes offset 0, so one byte is written
            // and cipherBytes is never indexed.
            var carry = 110 - length * 2
            val baseKey = cipherBytes
            val byteCount = offset * 4 + 1
            var index = 3 - shift * 2
            val byteArray = ByteArray(byteCount)
            var pos = 0

            // Without key bytes, the start index is added to carry before the single byte is
            // written.
            if (baseKey == null) {
                carry += index
            }
            while (true) {
                index++
                byteArray[pos] = carry.toByte()
                pos++
                if (pos == byteCount) {
                    break
                }
                carry += baseKey!![index]
            }

            // ISO-8859-1 maps each byte to the char with the same unsigned value.
            outArr[0] = String(byteArray, Charsets.ISO_8859_1)
        }

        @JvmField var cipherKey: Long = 0
        @JvmField var cipherChars: CharArray? = null
        @JvmField var cipherSeed: Int = 0
        @JvmField var cipherState: Int = 0
        @JvmField var flowSeed: Int = 0
        @JvmField var flowState: Int = 0
    }
}
