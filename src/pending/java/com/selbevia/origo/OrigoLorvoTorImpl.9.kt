package com.selbevia.origo

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback
import com.assaabloy.mobilekeys.api.ProgressEvent
import com.assaabloy.seos.access.Session
import com.assaabloy.seos.access.SessionParameters
import com.d.cipher.CharPermuter
import com.selbevia.origo.api.AppHost
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.api.OrigoEndpointInfo
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorException
import com.selbevia.origo.api.OrigoLorvoTorListener
import com.selbevia.origo.api.OrigoLorvoTorProgressCallback
import com.selbevia.origo.api.dynamicGuard.TimeoutGuard
import com.selbevia.origo.api.session.OrigoReaderSession
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.sso.listener.CreatePassRequestListener
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletCardStatusListener
import com.selbevia.origo.wallet.provider.OrigoWalletDataProvider
import app.foreground.ForegroundTracker
import app.keys.StringDecryptor
import org.slf4j.Logger
import pass.create.PassRequestClient
import app.reflect.ResourceLoader
import app.sync.LorvoTorCallbacks
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Objects

open class OrigoLorvoTorImpl : OrigoLorvoTor, LorvoTorCallbacks, ForegroundTracker.Listener, AppHost.ScreenOffListener {
    var endpointInfo: OrigoEndpointInfo? = null
    var inForeground: Boolean = false
    var applicationProperties: Array<OrigoApplicationProperty>? = null
    var logger: Logger? = null
    var callbackReference: WeakReference<OrigoEndPointSetupCallback?>? = null
    var endpointId: String? = null
    val listeners = ArrayList<OrigoLorvoTorListener?>()
    val walletCardStatusListeners = ArrayList<OrigoWalletCardStatusListener?>()
    var locationHandle: OrigoLocationHandle? = null
    var lorvoTor: MobileKeys? = null
    var deviceStateChecker: StringDecryptor? = null
    var guard: TimeoutGuard? = null
    var walletDataProvider: OrigoWalletDataProvider? = null
    var passRequestHandler: PassRequestClient? = null

    override fun onForegroundState() {
        this.inForeground = true
    }

    override fun onBackgroundState() {
        this.inForeground = false
    }

    @Throws(OrigoLorvoTorException::class)
    fun openReaderSession(): OrigoReaderSession? {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val os = arrayOfNulls<Any>(1)
        decryptString(
            android.os.Process.getGidForName("") + 27,
            (elapsedRealtimeNanos.compareTo(0L) - 1).toChar(),
            View.getDefaultSize(0, 0) + 708,
            os
        )
        logger!!.debug((os[0] as String).intern())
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
        decryptString(
            (ViewConfiguration.getTapTimeout() shr 16) + 64,
            (28638 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
            ExpandableListView.getPackedPositionChild(0L) + 645,
            os
        )
        logger!!.debug((os[0] as String).intern(), sessionParameters)
        this.guard!!.launchCheck()
        try {
            return this.lorvoTor!!.openSeosAccessApiSession(sessionParameters)
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
    }

    fun reInitiateWalletProvisioning(endpointId: String?) {
        val listener = getOrigoEndPointSetupCallbackListener()
        if (listener == null) {
            val os = arrayOfNulls<Any>(1)
            decryptString(
                92 - (android.os.Process.myPid() shr 22),
                (28397 - View.resolveSize(0, 0)).toChar(),
                1511 - View.MeasureSpec.makeMeasureSpec(0, 0),
                os
            )
            logger!!.error((os[0] as String).intern())
        }
        val os = arrayOfNulls<Any>(1)
        decryptString(
            ExpandableListView.getPackedPositionGroup(0L) + 39,
            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
            View.resolveSizeAndState(0, 0, 0) + 1603,
            os
        )
        logger!!.debug(
            (os[0] as String).intern(),
            this.endpointId, endpointId, this.applicationProperties!!.size
        )
        this.walletDataProvider!!.startWalletSetup(
            this.endpointId,
            endpointId,
            listener,
            this.applicationProperties
        )
    }

    override fun onRevoke() {
        locationHandle = null
    }

    override fun onScreenOff() {
        if (deviceStateChecker!!.isInitialized) {
            val scanController = LorvoTorManager.getInstance().getScanController()
            Objects.requireNonNull(scanController)
            scanController.stopScan()
        }
    }

    fun removeListener(paramOrigoLorvoTorListener: OrigoLorvoTorListener) {
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val os = arrayOfNulls<Any>(1)
        decryptString(
            elapsedCpuTime.compareTo(0L) + 54,
            (View.combineMeasuredStates(0, 0) + 50224).toChar(),
            ImageFormat.getBitsPerPixel(0) + 1050,
            os
        )
        logger!!.debug((os[0] as String).intern(), paramOrigoLorvoTorListener)
        lorvoTor!!.removeListener(paramOrigoLorvoTorListener)
        listeners.remove(paramOrigoLorvoTorListener)
    }

    /**
     * Method to remove a WalletCardStatusListener from Origo Wallet SDK
     * @param walletCardStatusListener The listener instance to be removed from the SDK
     */
    fun removeWalletCardStatusListener(walletCardStatusListener: OrigoWalletCardStatusListener?) {
        val os = arrayOfNulls<Any>(1)
        decryptString(
            82 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            (ExpandableListView.getPackedPositionType(0L) + 65464).toChar(),
            1183 - Color.red(0),
            os
        )
        logger!!.debug((os[0] as String).intern(), walletCardStatusListener)
        walletCardStatusListeners.remove(walletCardStatusListener)
    }

    fun requestPass(passRequestListener: CreatePassRequestListener?) {
        this.passRequestHandler!!.fetchPass(passRequestListener)
    }

    fun scheduleReadback() {
        val complexToFloat = TypedValue.complexToFloat(0)
        val os = arrayOfNulls<Any>(1)
        decryptString(
            25 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            (9063 - KeyEvent.getDeadChar(0, 0)).toChar(),
            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 734,
            os
        )
        logger!!.debug((os[0] as String).intern())
        this.lorvoTor!!.scheduleReadback()
    }

    fun setOrigoEndPointSetupCallbackWeakReference(callback: OrigoEndPointSetupCallback?) {
        this.callbackReference = WeakReference<OrigoEndPointSetupCallback?>(
            callback
        )
    }

    fun setOrigoEndpointInfo(endpointInfo: OrigoEndpointInfo?) {
        this.endpointInfo = endpointInfo
    }

    override fun unregisterEndpoint(paramOrigoLorvoTorProgressCallback: OrigoLorvoTorProgressCallback?) {
        guard!!.launchCheck()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val os = arrayOfNulls<Any>(1)
        decryptString(
            currentThreadTimeMillis.compareTo(-1L) + 58,
            (KeyEvent.getDeadChar(0, 0) + 45914).toChar(),
            553 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            os
        )
        logger!!.debug((os[0] as String).intern(), paramOrigoLorvoTorProgressCallback)
        lorvoTor!!.unregisterEndpoint(object : MobileKeysProgressCallback {
            var nameDeltas: ByteArray? = null
            val keySeed: Long = 3770479802930404612L

            init {
                initNameDeltas()
            }

            // Decodes an obfuscated log message; each character step is resolved reflectively.
            fun decodeString(s: String, i: Int, os: Array<Any?>) {
                val cs = s.toCharArray()
                val permuter = CharPermuter()
                val cs1 = CharPermuter.permute(keySeed xor 0x38869b755d6c1ba6L, cs, i)
                permuter.position = 4
                while (permuter.position < cs1.size) {
                    val e1 = permuter.position
                    permuter.dataIndex = e1 - 4
                    val mixed = (cs1[e1].code xor cs1[e1 % 4].code).toLong()
                    val index = permuter.dataIndex.toLong()
                    val methodCache = ResourceLoader.methodCache
                    val charValue = try {
                        val args = arrayOf<Any?>(mixed, index, keySeed)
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
                onEndpointUnregistered()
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
        var cipherBytes: ByteArray? = null
        var charTable: CharArray? = null
        var lastTimestamp: Long = 0L
    }
}
