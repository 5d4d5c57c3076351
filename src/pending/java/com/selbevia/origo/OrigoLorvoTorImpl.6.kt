package com.selbevia.origo

import android.app.KeyguardManager
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.d.cipher.Counter
import com.selbevia.origo.api.OrigoApplicationProperty
import com.selbevia.origo.api.OrigoMobileKey
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorCallback
import com.selbevia.origo.api.OrigoLorvoTorException
import com.selbevia.origo.api.OrigoLorvoTorListener
import com.selbevia.origo.api.ScreenOffReceiver
import com.selbevia.origo.api.dynamicGuard.TimeoutGuard
import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import com.selbevia.origo.provisioning.data.response.OrigoProvisionResponse
import com.selbevia.origo.wallet.listener.OrigoEndPointSetupCallback
import com.selbevia.origo.wallet.listener.OrigoWalletCardStatusListener
import app.reflect.ResourceLoader
import app.foreground.ForegroundTracker
import app.sync.LorvoTorCallbacks
import app.network.api.ApiClient
import pass.create.PassRequestClient
import state.ProcessState
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.ArrayList
import org.slf4j.Logger

/**
 * Forwards key and listener operations to the underlying MobileKeys, converting Origo types and
 * exceptions. The lateinit fields must be set before any method runs, or access throws
 * UninitializedPropertyAccessException.
 */
open class OrigoLorvoTorImpl : OrigoLorvoTor, ScreenOffReceiver.ScreenOffListener, ForegroundTracker.Listener,
    LorvoTorCallbacks {
    // Assigned when the instance is constructed.
    lateinit var lorvoTor: MobileKeys
    lateinit var listeners: ArrayList<OrigoLorvoTorListener>
    lateinit var context: Context
    lateinit var walletCardStatusListeners: ArrayList<OrigoWalletCardStatusListener>
    @JvmField
    var callbackReference: WeakReference<OrigoEndPointSetupCallback>? = null
    @JvmField
    var endpointId: String? = null
    @JvmField
    var applicationProperties: Array<out OrigoApplicationProperty>? = null

    lateinit var logger: Logger
    lateinit var guard: TimeoutGuard

    @Throws(OrigoLorvoTorException::class)
    fun activateKey(key: OrigoMobileKey) {
        opCounterB = (opCounterA + 11) % 128
        // The guard check runs before any logging or key operation.
        guard.launchCheck()
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign term is 0 and the length is 41.
        val messageLength = 41 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val cpuTimeSign = if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1
        val maxVolume = AudioTrack.getMaxVolume()
        val messageOffset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 912
        val message = arrayOfNulls<Any>(1)
        // buildString writes its result into message[0], and the cast below relies on that.
        buildString(messageLength, (1 - cpuTimeSign).toChar(), messageOffset, message)
        logger.debug((message[0] as String).intern(), key)
        // MobileKeysException is wrapped, so callers only handle OrigoLorvoTorException.
        try {
            lorvoTor.activateKey(key.toMobileKey())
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
        opCounterA = (opCounterB + 45) % 128
        guard.launchCheck()
        val messageLength = TextUtils.getCapsMode("", 0, 0) + 43
        val lowBits = (-16749952 - Color.rgb(0, 0, 0)).toChar()
        val messageOffset = 954 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        logger.debug((message[0] as String).intern(), key)
        try {
            lorvoTor.deactivateKey(key.toMobileKey())
        } catch (e: MobileKeysException) {
            throw OrigoLorvoTorException(e)
        }
        val step = opCounterA + 3
        opCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Registers with both the underlying MobileKeys and the local list. There is no duplicate
     * check, so adding the same listener twice registers it twice.
     */
    fun addListener(listener: OrigoLorvoTorListener) {
        opCounterA = (opCounterB + 67) % 128
        val messageLength = 52 - View.getDefaultSize(0, 0)
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val lowBits = ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar()
        val messageOffset = 997 - View.combineMeasuredStates(0, 0)
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        logger.debug((message[0] as String).intern(), listener)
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
        // Here the guard check runs after the debug log, whereas activateKey and deactivateKey run
        // it first.
        guard.launchCheck()
        // CallbackAdapter wraps the Origo callback in the type that MobileKeys.applicationStartup
        // expects.
        val lorvoTorCallback = CallbackAdapter(callback)
        lorvoTor.applicationStartup(lorvoTorCallback, *applicationProperties)
        val step = opCounterA + 73
        opCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * OIP starts the OIP flow, GOOGLE_WALLET reports setup failure to the endpoint callback, and
     * any other target does nothing.
     */
    private fun routeProvision(vendor: OrigoLorvoTor.Target, data: OrigoProvisionResponse) {
        opCounterB = (opCounterA + 97) % 128
        if (vendor == OrigoLorvoTor.Target.OIP) {
            initOIPFlow(data)
        } else if (vendor == OrigoLorvoTor.Target.GOOGLE_WALLET) {
            val step = opCounterA + 17
            opCounterB = step % 128
            getOrigoEndPointSetupCallbackListener().onEndPointSetupFailure()
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Resets the stored environment to -1 only while endpoint setup is incomplete, which lets the
     * next setupEndpoint store a fresh one. If the completion check throws, the error is logged
     * and nothing is cleared.
     */
    fun clearLastStoredEnvironment() {
        opCounterB = (opCounterA + 81) % 128
        try {
            if (!isEndpointSetupComplete()) {
                val step = opCounterB + 35
                opCounterA = step % 128
                setStoredEnvironment(-1)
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
        PassRequestClient.clearSdsState()
        opCounterB = (opCounterA + 43) % 128
    }

    fun isDeviceLocked(): Boolean {
        opCounterB = (opCounterA + 79) % 128
        val messageLength = (android.os.Process.myPid() shr 22) + 8
        val lowBits = Color.blue(0).toChar()
        val messageOffset = Color.alpha(0) + 1265
        val message = arrayOfNulls<Any>(1)
        buildString(messageLength, lowBits, messageOffset, message)
        // The service name comes from buildString. If the returned service is not a
        // KeyguardManager, the cast throws.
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

        // The callback is held weakly, so the caller must keep it alive. These three fields are
        // overwritten before the id is checked, so a rejected id still replaces the previous
        // values.
        this.callbackReference = WeakReference(callback)
        this.endpointId = endpointId
        this.applicationProperties = applicationProperties
        // Ids of three characters or fewer are rejected: "ABCD" passes, "ABC" does not.
        if (endpointId.length > 3) {
            // The third character picks the region regardless of case: 'b' or 'B' gives B, 'c' or
            // 'C' gives C, and anything else gives A.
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
            val envIdentifier = getEnvironmentIdentifier(endpointId)
            val messageLength = 19 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val lowBits = (41716 - View.resolveSize(0, 0)).toChar()
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val messageOffset = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 296
            val message = arrayOfNulls<Any>(1)
            buildString(messageLength, lowBits, messageOffset, message)
            logger.debug((message[0] as String).intern(), envIdentifier)
            var isEndpointSetupComplete: Boolean
            try {
                // If this check throws, setup is treated as incomplete, so the mismatch branch
                // below cannot fire.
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
            // -1 marks that no environment is stored. The first setup stores the identifier
            // derived from this id.
            if (getStoredEnvironment() == -1) {
                val step = opCounterA + 87
                opCounterB = step % 128
                setStoredEnvironment(envIdentifier)
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
            } else if (envIdentifier >= 8 && (getStoredEnvironment() != envIdentifier) && isEndpointSetupComplete) {
                OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.ORIGO_ENVIRONMENT_MISMATCH_ERROR)
                callback.onEndPointSetupSuccess()
                return false
            }
            // The client gets the stored environment, not envIdentifier. After the first setup, a
            // different id therefore changes nothing unless the stored value was cleared back to
            // -1.
            ApiClient.getInstance().initClient(getStoredEnvironment())
            opCounterB = (opCounterA + 1) % 128
            return true
        } else {
            OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.INVALID_INVITATION_CODE)
            callback.onEndPointSetupSuccess()
            return false
        }
    }

    /**
     * State here is static and shared by every instance.
     */
    companion object {
        @JvmField
        var lastTimestamp = 0L
        @JvmField
        var cipherBytes: ByteArray? = null
        @JvmField
        var charTable: CharArray? = null

        // Opaque counters that steer the integrity branches.
        @JvmField
        var lastCounter = 0
        @JvmField
        var callCounter = 0
        /**
         * Shared by all instances and threads, and the read-modify-write updates are not
         * synchronized. Every update takes % 128, so non-negative inputs stay in 0..127; for
         * example, (120 + 11) % 128 = 3.
         */
        @JvmField
        var opCounterA = 0
        @JvmField
        var opCounterB = 0

        /**
         * A static entry point through which code outside the class reaches the private
         * routeProvision.
         */
        @JvmStatic
        fun dispatchProvision(
            impl: OrigoLorvoTorImpl,
            coreType: OrigoLorvoTor.Target,
            data: OrigoProvisionResponse
        ) {
            opCounterA = (opCounterB + 55) % 128
            val marker = (opCounterB + 55) % 2 != 0
            impl.routeProvision(coreType, data)

            if (marker) {
                throw ArithmeticException("/ by zero")
            }
            opCounterA = (opCounterB + 9) % 128
        }

        /**
         * unpackString reads these bytes whenever it builds more than one byte, so this must run
         * before any such call.
         */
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
                // Decoding runs in two passes. The first fills longArray with one mixed value per
                // character, and the second narrows those values to chars. charTable must be set
                // and hold at least offset + size entries, or this throws.
                val longArray = LongArray(size)
                counter.count = 0

                while (counter.count < size) {
                    val index = counter.count
                    val c = charTable!![offset + index]
                    // Each reflective target is resolved once and stored in
                    // ResourceLoader.methodCache under a fixed key. Later calls, including the
                    // second pass, reuse the cached Method.
                    val cache = ResourceLoader.methodCache
                    val charValue = try {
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
                        // Method.invoke wraps the target's exception, so the cause is rethrown to
                        // surface the original error.
                        throw e.cause ?: e
                    }

                    // The mixed value depends on the table char, its position, lastTimestamp and
                    // lowBits. The same table entry can therefore yield different results at
                    // different positions or with a different lastTimestamp.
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

                    // The loop never changes counter.count itself. It ends only because this
                    // reflective call advances it, so removing or reordering the call leaves the
                    // loop stuck on the same index.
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
                // The first pass leaves count at size, so it is reset before the second pass walks
                // the same indexes.
                counter.count = 0

                while (counter.count < size) {
                    val index = counter.count
                    // toInt().toChar() keeps only the low 16 bits; for example, 65601 (0x10041)
                    // becomes 0x0041.
                    chars[index] = longArray[index].toInt().toChar()

                    try {
                        val cache = ResourceLoader.methodCache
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

                outArr[0] = String(chars)
            } catch (throwable: Throwable) {
                // Every failure leaves through rethrow, including a null charTable. outArr[0] is
                // written only on success.
                throw rethrow(throwable)
            }
        }

        /**
         * Decodes a short name from the key bytes into outArr[0].
         */
        @JvmStatic
        fun unpackString(length: Byte, shift: Int, offset: Short, outArr: Array<Any?>) {
            var carry = 110 - length * 2
            val baseKey = cipherBytes
            // The result holds offset * 4 + 1 bytes. The calls in buildString all pass offset 0,
            // so they get a single byte and the key is never read.
            val byteCount = offset * 4 + 1
            var index = 3 - shift * 2
            val byteArray = ByteArray(byteCount)
            var pos = 0

            // Without key bytes only a one-byte result can be built; a longer one fails at the
            // non-null assertion below.
            if (baseKey == null) {
                carry += index
            }
            // Each byte after the first adds the next key byte to a running sum and keeps its low
            // 8 bits. index is bumped before each read, so the first key byte used is at 4 - 2 *
            // shift.
            while (true) {
                index++
                byteArray[pos] = carry.toByte()
                pos++
                if (pos == byteCount) {
                    break
                }
                carry += baseKey!![index]
            }

            // ISO-8859-1 maps each byte to exactly one char, so the string length equals
            // byteCount.
            outArr[0] = String(byteArray, Charsets.ISO_8859_1)
        }
    }
}
