package com.selbevia.origo

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.foreground.ForegroundTracker
import app.keys.StringDecryptor
import app.log.CachingLoggerFactory
import logging.LoggerFactoryProvider
import app.provisioning.ProvisioningManager
import app.sync.LorvoTorCallbacks
import device.DeviceStateCheckerAndroid
import com.assaabloy.mobilekeys.api.MobileKeys
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.dynamicGuard.TimeoutGuard
import com.selbevia.origo.api.AppHost
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.sso.listener.AuthorizationRequestListener
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletSetupCallback
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import org.slf4j.ILoggerFactory
import org.slf4j.Logger
import pass.create.PassRequestClient
import java.lang.ref.WeakReference
import kotlin.math.max

open class OrigoLorvoTorImpl constructor(
    @JvmField val lorvoTor: MobileKeys,
    @JvmField val context: Context,
) : OrigoLorvoTor, AppHost.ScreenOffListener, ForegroundTracker.Listener,
    LorvoTorCallbacks {

    @JvmField
    val LOGGER: Logger

    /**
     * This block runs before the property initializers below, so LOGGER is set before appHost and
     * the other helpers are built. The logger name is produced at runtime by decryptString rather
     * than written as a literal.
     */
    init {
        val factory: ILoggerFactory = LoggerFactoryProvider.loggerFactory()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val length = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 18
        val key = (View.MeasureSpec.makeMeasureSpec(0, 0) + 32338).toChar()
        val offset = View.MeasureSpec.makeMeasureSpec(0, 0)
        val out = arrayOfNulls<Any>(1)
        decryptString(length, key, offset, out)
        // The cast fails with ClassCastException unless the provider returns a
        // CachingLoggerFactory.
        LOGGER = (factory as CachingLoggerFactory).getLogger((out[0] as String).intern())
    }

    @JvmField
    var lorvoTorOrigoEndPointSetupCallback: WeakReference<OrigoEndPointSetupCallback>? =
        null

    @JvmField
    var lorvoTorOrigoWalletCardCallback: WeakReference<OrigoWalletSetupCallback>? = null
    @JvmField
    var authorizationRequestListener: WeakReference<AuthorizationRequestListener>? =
        null
    @JvmField
    var endPointId: String = ""

    @JvmField
    val appHostCallbacks = arrayListOf<Any>()
    @JvmField
    val cardCallbacks = arrayListOf<Any>()
    @JvmField
    var locationHandle: OrigoLocationHandle? = null

    @JvmField
    val appHost = AppHost(this, context)
    @JvmField
    val deviceStateChecker = DeviceStateCheckerAndroid()

    @JvmField
    val guard = TimeoutGuard(context)
    @JvmField
    val provisioningHelper = ProvisioningManager(context)
    @JvmField
    val walletDataProvider = OrigoWalletDataProvider(context)

    @JvmField
    val passRequestHandler = PassRequestClient(context)

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs after
     * appHost, guard and the other helpers exist, and initialize() can use them.
     */
    init {
        initialize()
        val foregroundCallbackManager = ForegroundTracker(this, context)
        val first = ForegroundTracker.primaryCounter + 99
        // Each update takes the sum modulo 128, so both counters stay in 0..127 as long as they
        // start at zero.
        ForegroundTracker.secondaryCounter = first % 128
        (foregroundCallbackManager.context as Application)
            .registerActivityLifecycleCallbacks(foregroundCallbackManager)
        val second = ForegroundTracker.primaryCounter + 113
        ForegroundTracker.secondaryCounter = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
    }

    companion object {
        @JvmField
        var seed: Long = 0

        @JvmField
        var state: Int = 0

        // Rolling counters that pick between the encoded-string variants below.
        @JvmField
        var primaryCounter: Int = 0

        @JvmField
        var secondaryCounter: Int = 0

        /**
         * Both branches decode a preference key into out before the read, and the value read
         * depends on which key the branch produced.
         */
        @JvmStatic
        fun readStoredInt(): Int {
            val step = primaryCounter + 35
            // Each of these methods reads one counter and writes the other, so successive calls
            // alternate which branch is taken.
            secondaryCounter = step % 128
            val out = arrayOfNulls<Any>(1)
            if (step % 2 == 0) {
                val length = Gravity.getAbsoluteGravity(0, 1) + 98
                val key = (39038 ushr (ViewConfiguration.getFadingEdgeLength() * 79)).toChar()
                val offset = 25865 shr KeyEvent.keyCodeFromString("")
                decryptString(length, key, offset, out)
            } else {
                val length = Gravity.getAbsoluteGravity(0, 0) + 16
                val key = (39038 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                val offset = 1699 - KeyEvent.keyCodeFromString("")
                decryptString(length, key, offset, out)
            }
            return EncryptedPrefs.getInt2(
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
                decryptString(length, key, offset, out)
                prefKey = (out[0] as String).intern()
                floor = 8
            } else {
                val length = 82 shr Color.alpha(1)
                val key = (39038 ushr (ViewConfiguration.getEdgeSlop() - 117)).toChar()
                val offset = 18346 - KeyEvent.keyCodeFromString("")
                val out = arrayOfNulls<Any>(1)
                decryptString(length, key, offset, out)
                prefKey = (out[0] as String).intern()
                floor = 63
            }
            // The stored value is never below the branch's floor: input 5 stores 8 on the even
            // branch and 63 on the odd branch, while input 100 stores 100 on either.
            EncryptedPrefs.putInt2(
                max(input, floor), prefKey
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
            // TextUtils.isEmpty is true for null, so a null or empty value skips the decode, and
            // value!! below cannot fail.
            if (!TextUtils.isEmpty(value)) {
                val step = primaryCounter + 39
                secondaryCounter = step % 128
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val checkLength =
                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 17
                val checkKey = (Drawable.resolveOpacity(0, 0) + 35040).toChar()
                val checkOffset = 1680 - ExpandableListView.getPackedPositionGroup(0L)
                val checkOut = arrayOfNulls<Any>(1)
                decryptString(checkLength, checkKey, checkOffset, checkOut)
                // When value contains the decoded marker, the decode is skipped and control falls
                // to the counter tail.
                val ok =
                    value!!.contains((checkOut[0] as String).intern())
                if (!ok) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val stripLength =
                        1 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                    val stripKey = (ViewConfiguration.getTapTimeout() shr 16).toChar()
                    val stripOffset = (ViewConfiguration.getScrollBarSize() shr 8) + 1698
                    val stripOut = arrayOfNulls<Any>(1)
                    decryptString(stripLength, stripKey, stripOffset, stripOut)
                    val i = (stripOut[0] as String).intern()
                    // Every occurrence of the decoded substring is removed before decoding.
                    val sanitized = value.replace(i, "")

                    // An empty decode result makes bytes[0] throw.
                    val bytes = StringDecryptor.decode(sanitized)

                    // The byte is sign-extended by toInt, but the mask keeps only bits 4..7, so
                    // the result is always 0..15. For example, 0xA7 gives 0xA0, and 0xA0 shr 4
                    // gives 10.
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
    }

}
