package com.selbevia.origo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.domain.AuthenticationInfo
import com.selbevia.origo.api.OrigoEndpointInfo
import com.selbevia.origo.api.OrigoMobileKey
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorException
import com.selbevia.origo.api.ScreenOffReceiver
import com.selbevia.origo.api.dynamicGuard.TimeoutGuard
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.analytics.crypto.ReflectionCache
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.ip.internal.OrigoReaderLocationHandle
import com.selbevia.origo.network.provider.OrigoDataProvider
import com.selbevia.origo.provisioning.OrigoProvisioning.SetupStatus
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.sso.listener.AuthorizationRequestListener
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletSetupCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider

import app.foreground.ForegroundTracker
import app.keys.SetupErrorHandler
import app.keys.StringDecryptor
import app.sync.LorvoTorCallbacks
import app.sync.OrigoSyncService
import app.sync.SiteLocationTracker
import pass.create.PassRequestClient

import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.ArrayList

import org.slf4j.Logger

/**
 * Wraps MobileKeys calls and rethrows each MobileKeysException as OrigoLorvoTorException. Stored
 * flags and active wallet cards can also count toward setup and key listing.
 */
open class OrigoLorvoTorImpl : OrigoLorvoTor, ForegroundTracker.Listener, LorvoTorCallbacks, ScreenOffReceiver.ScreenOffListener {
  @JvmField
  val lorvoTor: MobileKeys
  @JvmField
  val logger: Logger

  @JvmField
  val walletDataProvider: OrigoWalletDataProvider
  @JvmField
  val walletCardStatusListeners: ArrayList<*>

  /**
   * Listeners are held through weak references, so their getters return null once nothing else
   * holds the listener strongly.
   */
  @JvmField
  var callbackReference: WeakReference<OrigoEndPointSetupCallback?>
  @JvmField
  var authorizationListenerRef: WeakReference<AuthorizationRequestListener?>
  @JvmField
  var walletSetupCallback: WeakReference<OrigoWalletSetupCallback?>

  @JvmField
  val context: Context
  @JvmField
  val guard: TimeoutGuard
  @JvmField
  val networkStateMonitor: ScreenOffReceiver
  @JvmField
  val deviceStateChecker: StringDecryptor
  /**
   * Built lazily by getOrigoLocationHandle and reused once set; it stays null while no supported
   * handle type is stored.
   */
  @JvmField
  var locationHandle: OrigoLocationHandle? = null

  @JvmField
  var inForeground: Boolean = false

  @JvmField
  var endpointInfo: OrigoEndpointInfo? = null

  @Throws(OrigoLorvoTorException::class)
  override fun getLastAuthenticationInfo(): AuthenticationInfo? {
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
    val logMessage = arrayOfNulls<Any>(1)
    decodeString(
      32 - View.MeasureSpec.getMode(0),
      View.getDefaultSize(0, 0).toChar(),
      612 - Drawable.resolveOpacity(0, 0),
      logMessage
    )
    this.logger.debug((logMessage[0] as String).intern())
    try {
      // Setup counts as complete if any of three checks passes, in this order: the SDK reports it,
      // a stored flag is set, or at least one wallet card is active. The wallet list is fetched
      // only when the first two fail.
      if (!this.lorvoTor.isEndpointSetupComplete()) {

        val flagKey = arrayOfNulls<Any>(1)
        decodeString(
          16 - TextUtils.indexOf("", "", 0),
          ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 24938).toChar(),
          131 - ExpandableListView.getPackedPositionChild(0L),
          flagKey
        )
        if (EncryptedPrefs.getBoolean((flagKey[0] as String).intern())) {
          return true;
        }

        // If the provider returns a null list, this throws instead of returning false.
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
    decodeString(
      24 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
      (7015 - View.MeasureSpec.getSize(0)).toChar(),
      Color.red(0) + 759,
      logMessage
    )
    this.logger.debug((logMessage[0] as String).intern())

    try {
      val filteredKeys = java.util.ArrayList<OrigoMobileKey>()
      // Keys come from the SDK only after setup completes. Before that the list starts empty.
      if (this.lorvoTor.isEndpointSetupComplete()) {
        val mobileKeyList = lorvoTor.listLorvoTor()
        val iterator = mobileKeyList.iterator()

        while (iterator.hasNext()) {
          val key = iterator.next()
          filteredKeys.add(OrigoMobileKey(key))
        }
      }


      val flagKey = arrayOfNulls<Any>(1)
      decodeString(
        16 - (ViewConfiguration.getPressedStateDuration() shr 16),
        ((ViewConfiguration.getTouchSlop() shr 8) + 24938).toChar(),
        132 - (ViewConfiguration.getWindowTouchSlop() shr 8),
        flagKey
      )
      // When the stored flag is set, one default-constructed key is appended. So the result can
      // hold an entry even with setup incomplete.
      if (EncryptedPrefs.getBoolean((flagKey[0] as String).intern())) {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val discardedText = arrayOfNulls<Any>(1)
        decodeString(
          24 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
          (2429 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
          (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 783,
          discardedText
        )
        (discardedText[0] as String).intern()
        val dryRunKey = OrigoMobileKey();
        filteredKeys.add(dryRunKey);
      }

      // Never null: an empty list is returned when no keys apply.
      return filteredKeys;
    } catch (e: MobileKeysException) {
      throw OrigoLorvoTorException(e)
    }
  }


  @Throws(OrigoLorvoTorException::class)
  fun getOtpCounter(key: OrigoMobileKey): Long {
    val logMessage = arrayOfNulls<Any>(1)
    decodeString(
      43 - View.MeasureSpec.getSize(0),
      ((ViewConfiguration.getWindowTouchSlop() shr 8) + 11573).toChar(),
      870 - (ViewConfiguration.getPressedStateDuration() shr 16),
      logMessage
    )
    this.logger.debug((logMessage[0] as String).intern(), key)

    try {
      return this.lorvoTor.getOtpCounter(key.getKeyReference())
    } catch (e: MobileKeysException) {
      throw OrigoLorvoTorException(e)
    }
  }

  override fun getOrigoEndpointID(): String? {
    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
    val elapsedRealtime = SystemClock.elapsedRealtime()
    val idKey = arrayOfNulls<Any>(1)
    decodeString(
      (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 16,
      ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar(),
      1641 - TextUtils.lastIndexOf("", '0', 0, 0),
      idKey
    )
    // An empty stored value counts as absent and falls through to the reflective lookup.
    val storedID = EncryptedPrefs.getString((idKey[0] as String).intern(), "")

    if (storedID != "") {
      return storedID
    }

    // The ID getter is looked up reflectively once and cached.
    val freshID: String?
    try {
      val methodCache = ReflectionCache.methodCache
      var idGetter = methodCache.get(-1822723472)
      if (idGetter == null) {
        idGetter = (ReflectionCache.resolveClass(
          (android.os.Process.myTid() shr 22) + 23,
          (ViewConfiguration.getPressedStateDuration() shr 16) + 104,
          (15947 - View.resolveSizeAndState(0, 0, 0)).toChar()
        ) as Class<*>).getMethod("e")
        methodCache.put(-1822723472, idGetter)
      }
      // A null receiver means the getter is called as a static method. A null result is still
      // stored and returned.
      freshID = (idGetter as Method).invoke(null) as String?
    } catch (e: Throwable) {
      // Reflection wraps the getter's own exception in InvocationTargetException. Rethrowing the
      // cause gives callers the original error.
      val cause = e.cause
      if (cause != null) {
        throw cause
      }
      throw e
    }

    val storeKey = arrayOfNulls<Any>(1)
    decodeString(
      16 - (ViewConfiguration.getTouchSlop() shr 8),
      KeyEvent.keyCodeFromString("").toChar(),
      TextUtils.getCapsMode("", 0, 0) + 1642,
      storeKey
    )
    EncryptedPrefs.putString((storeKey[0] as String).intern(), freshID)

    return freshID

  }

  fun getOrigoEndpointInfo(): OrigoEndpointInfo? {
    return this.endpointInfo
  }


  override fun getOrigoLocationHandle(): OrigoLocationHandle? {
    // While the handle is null, every call repeats the flag and type checks. Once assigned, it is
    // returned directly.
    if (this.locationHandle == null) {

      val minVolume = AudioTrack.getMinVolume()
      val flagKey = arrayOfNulls<Any>(1)
      decodeString(
        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 16,
        (24938 - Drawable.resolveOpacity(0, 0)).toChar(),
        132 - (ViewConfiguration.getPressedStateDuration() shr 16),
        flagKey
      )

      if (EncryptedPrefs.getBoolean((flagKey[0] as String).intern())) {
        val readerKey = arrayOfNulls<Any>(1)
        decodeString(
          15 - TextUtils.indexOf("", '0', 0),
          ((ViewConfiguration.getWindowTouchSlop() shr 8) + 32341).toChar(),
          MotionEvent.axisFromString("") + 1274,
          readerKey
        )
        val reference = EncryptedPrefs.getString((readerKey[0] as String).intern(), "")
        if (reference != null) {
          // The sync service is created before the type is matched, so a call with an unmatched
          // type creates one and drops it.
          val syncService = OrigoSyncService(this.context, this)

          val siteHandleType = arrayOfNulls<Any>(1)
          decodeString(
            KeyEvent.keyCodeFromString("") + 15,
            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1289,
            siteHandleType
          )
          // Stored types are compared ignoring case. One value selects a site tracker, and two
          // other values select a reader handle.
          if (reference.equals((siteHandleType[0] as String).intern(), ignoreCase = true)) {
            locationHandle = SiteLocationTracker(this.context, syncService)

          } else {
            val readerHandleType = arrayOfNulls<Any>(1)
            decodeString(
              11 - TextUtils.indexOf("", ""),
              ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
              1304 - (KeyEvent.getMaxKeyCode() shr 16),
              readerHandleType
            )
            if (!reference.equals((readerHandleType[0] as String).intern(), ignoreCase = true)) {
              val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
              val altReaderHandleType = arrayOfNulls<Any>(1)
              decodeString(
                android.os.Process.getGidForName("") + 21,
                (TextUtils.indexOf("", "") + 23972).toChar(),
                1316 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                altReaderHandleType
              )
              // Any other stored type returns without assigning, leaving the handle null for the
              // next call.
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
    val screenOn = this.networkStateMonitor.isScreenOn()
    val deviceLocked = this.isDeviceLocked()
    return screenOn && !deviceLocked
  }

  fun getOrigoWalletSetupCallbackListener(): OrigoWalletSetupCallback? {
    return this.walletSetupCallback.get()
  }


  fun getOrigoEndPointSetupCallbackListener(): OrigoEndPointSetupCallback? {
    return this.callbackReference.get()
  }

  fun getOrigoSSOAuthorizationListener(): AuthorizationRequestListener? {
    return this.authorizationListenerRef.get()
  }


  fun getOrigoWalletDataProvider(): OrigoWalletDataProvider {
    return walletDataProvider
  }

  fun getOrigoDataProvider(): OrigoDataProvider {
    // A new provider is created on every call, so callers do not share one instance.
    return OrigoDataProvider()
  }

  fun getLorvoTor(): MobileKeys? {
    return lorvoTor
  }

  fun getSSOToken(): String? {
    return PassRequestClient.getSdsToken()
  }

  fun listActiveGoogleWalletCards(): ArrayList<OrigoProvisionResponse?>? {
    // Listeners are handed to the provider before the shared active list is read.
    walletDataProvider.setCardStatusListeners(walletCardStatusListeners);
    return OrigoWalletDataProvider.getActiveResponses()
  }

  fun isAppInForeground(): Boolean {
    return this.inForeground
  }

  fun isDeviceEnforcementEnabled(): Boolean {
    return deviceStateChecker.isInitialized
  }


  fun initProvision() {
    // The wallet health check runs only when no wallet card is active.
    if (listActiveGoogleWalletCards()!!.size != 0) {
      val getOrigoEndPoint = getOrigoEndPointSetupCallbackListener()
      val setupStatus: SetupStatus

      setupStatus = SetupStatus.MULTIPLE_WALLET_NOT_SUPPORTED

      val endPointError = OrigoEndpointSetupErrorResponse(setupStatus)
      getOrigoEndPoint!!.onEndPointSetupSuccess()
    } else {
      walletHealthCheck(SetupErrorHandler(this))
    }
  }

  companion object {
    @JvmField
    var lastCounter: Int = 0
    @JvmField
    var callCounter = 0
    @JvmField
    var lastTimestamp: Long = 0
    @JvmField
    var opCounterA: Int = 0
    @JvmField
    var opCounterB: Int = 0
  }
}
