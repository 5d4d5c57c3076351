package com.selbevia.origo

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback
import com.assaabloy.mobilekeys.api.ProgressEvent
import com.assaabloy.mobilekeys.api.ProgressType
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoEndpointInfo
import com.selbevia.origo.api.OrigoMobileKey
import com.selbevia.origo.api.OrigoLorvoTor
import com.selbevia.origo.api.OrigoLorvoTorException
import com.selbevia.origo.api.OrigoLorvoTorProgressCallback
import com.selbevia.origo.api.ScreenOffReceiver
import com.selbevia.origo.api.dynamicGuard.TimeoutGuard
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.d.cipher.CharPermuter
import app.foreground.ForegroundTracker
import java.lang.reflect.Method
import keyevents.InitializingEvent
import keyevents.InitializingMelEvent
import keyevents.PairingFailedEvent
import keyevents.PairingFailedMelEvent
import keyevents.PairingSucceededEvent
import keyevents.PairingSucceededMelEvent
import kotlin.math.sign
import app.reflect.ResourceLoader
import app.sync.LorvoTorCallbacks

/**
 * This class is the representation of Mobile Keys to the SDK consumer. It also holds a reference to
 * the MobileKeys SDK to redirect calls to it where needed.
 *
 * [logger] - the logger for this instance
 * [endpointId] = the endpoint id for the Endpoint associated with this instance
 * [lorvoTor] = reference to the MobileKeys SDK
 * [guard] = guard checked before calls into the MobileKeys SDK
 */
class OrigoLorvoTorImpl private constructor(val lorvoTor: MobileKeys, val guard: TimeoutGuard) : OrigoLorvoTor, ScreenOffReceiver.ScreenOffListener, ForegroundTracker.Listener, LorvoTorCallbacks {

    val logger = org.slf4j.LoggerFactory.getLogger(OrigoLorvoTorImpl::class.java)
    var endpointId: String? = null

    override fun endpointUpdate(callback: OrigoLorvoTorProgressCallback) {
        guard.launchCheck()
        val uptimeMillis = SystemClock.uptimeMillis()
        val out = arrayOfNulls<Any>(1)
        decodeString(45 - TextUtils.indexOf("", "", 0), (1 - uptimeMillis.sign).toChar(),
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 87, out)
        logger.debug((out[0] as String).intern(), callback)

        val progressCallback = EndpointUpdateCallback(this, callback)
        try {
            if (!lorvoTor.isEndpointSetupComplete) {
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val prefOut = arrayOfNulls<Any>(1)
                decodeString(15 - packedPosition.sign, (24937 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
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
            lorvoTor.endpointUpdate(progressCallback)
        } catch (e: MobileKeysException) {
            val errorOut = arrayOfNulls<Any>(1)
            decodeString((ViewConfiguration.getWindowTouchSlop() shr 8) + 24, Drawable.resolveOpacity(0, 0).toChar(),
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

        var succeeded: Int = 0
        var errors: Int = 0
        var initializations: Int = 0
        var aborted: Boolean = false

        override fun handleLorvoTorTransactionCompleted() {
            run check@{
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
                impl.onEndpointUpdated()
            }

            val logger = impl.logger
            val start = OrigoLorvoTorImpl.flowSeed + 67
            OrigoLorvoTorImpl.flowState = start % 128
            repeat(succeeded) {
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val length = (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1) + 9
                val key = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                val offset = 171 - ImageFormat.getBitsPerPixel(0)
                val out = arrayOfNulls<Any>(1)
                OrigoLorvoTorImpl.decodeString(length, key, offset, out)
                logger.debug((out[0] as String).intern())
                val manager = LorvoTorManager.foreground()
                val step = LorvoTorManager.flowState + 69
                LorvoTorManager.flowSeed = step % 128
                if (step % 2 == 0) {
                    val trap = 38 / 0
                }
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
            repeat(errors) {
                val step = OrigoLorvoTorImpl.flowState + 53
                OrigoLorvoTorImpl.flowSeed = step % 128
                val complexToFloat = TypedValue.complexToFloat(0)
                val length = 11 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1)
                val pointLength = PointF.length(0f, 0f)
                val key = (61324 - (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1)).toChar()
                val offset = Process.getGidForName("") + 183
                val out = arrayOfNulls<Any>(1)
                OrigoLorvoTorImpl.decodeString(length, key, offset, out)
                logger.debug((out[0] as String).intern())
                val manager = LorvoTorManager.foreground()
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

            repeat(initializations) {
                val step = OrigoLorvoTorImpl.flowSeed + 75
                OrigoLorvoTorImpl.flowState = step % 128
                val length = 10 - TextUtils.lastIndexOf("", '0')
                val key = TextUtils.indexOf("", "", 0, 0).toChar()
                val minVolume = AudioTrack.getMinVolume()
                val offset = (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 193
                val out = arrayOfNulls<Any>(1)
                OrigoLorvoTorImpl.decodeString(length, key, offset, out)
                logger.debug((out[0] as String).intern())
                val manager = LorvoTorManager.foreground()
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
            callback.handleLorvoTorTransactionCompleted()
        }

        override fun handleLorvoTorTransactionFailed(e: MobileKeysException) {
            val step = callbackSeed + 109
            callbackState = step % 128
            if (step % 2 == 0) {
                e.errorCode
                throw NullPointerException()
            }
            if (e.errorCode == MobileKeysApiErrorCode.VAULT_CORRUPT) {
                val out = arrayOfNulls<Any>(1)
                decode("", 1 - (ViewConfiguration.getPressedStateDuration() shr 16), out)
                impl.logger.debug((out[0] as String).intern())
                val next = callbackSeed + 29
                callbackState = next % 128
            }
            callback.onFailure(OrigoLorvoTorException(e))
        }

        override fun handleLorvoTorTransactionProgress(progressEvent: ProgressEvent) {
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
            callback.onProgress()
            val next = callbackSeed + 67
            callbackState = next % 128
            val done = callbackSeed + 101
            callbackState = done % 128
        }

        companion object {
            var nameTable: ByteArray? = null
            var nameBase = 0
            var decodeState = 0
            var decodeSeed = 0
            var callbackSeed = 0
            var callbackState = 0
            var decodeKey = 0L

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
                val step = decodeSeed + 101
                decodeState = step % 128
                val chars = source.toCharArray()
                val permuter = CharPermuter()
                val decoded = CharPermuter.scramble(decodeKey xor 0x38869b755d6c1ba6L, chars, length)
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
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1149586404] = method
                        }
                        (method as Method).invoke(null, permuter, permuter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(decoded, 4, decoded.size - 4)
            }

            fun initTable() {
                nameTable = byteArrayOf()
                nameBase = 2
            }

            // Builds the name of a reflectively called method from the name table into out[0].
            fun decodeMethodName(first: Byte, second: Byte, shift: Int, out: Array<Any?>) {
                var index = second * 4 + 4
                var value = 111 - shift * 4
                val table = nameTable
                val length = 1 - first * 2
                val bytes = ByteArray(length)
                var pos: Int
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
        val step = flowSeed + 73
        flowState = step % 128
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val out = arrayOfNulls<Any>(1)
        decodeString(42 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1),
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
        val out = arrayOfNulls<Any>(1)
        decodeString(ImageFormat.getBitsPerPixel(0) + 25, (62348 - TextUtils.indexOf("", "", 0, 0)).toChar(),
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

    companion object {
        @JvmField var cipherKey: Long = 0
        @JvmField var cipherBytes: ByteArray? = null
        @JvmField var cipherChars: CharArray? = null
        @JvmField var cipherSeed: Int = 0
        @JvmField var cipherState: Int = 0
        @JvmField var flowSeed: Int = 0
        @JvmField var flowState: Int = 0
    }

}
