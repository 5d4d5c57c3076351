package app.sync

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.location.Location
import android.media.AudioTrack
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
import com.d.cipher.CharPermuter
import com.runtime.cipher.StreamState
import com.selbevia.origo.ip.OrigoLocationErrorCodes
import com.selbevia.origo.ip.OrigoLocationHandle
import com.selbevia.origo.api.sds.internal.EncryptedPrefs
import com.selbevia.origo.ip.LocationReceiver
import app.service.TrackingService
import com.telmeno.naosdk.api.external.NAOERRORCODE
import com.telmeno.naosdk.api.external.NAOGeofenceListener
import com.telmeno.naosdk.api.external.NAOGeofencingHandle
import com.telmeno.naosdk.api.external.NAOLocationHandle
import com.telmeno.naosdk.api.external.NAOLocationListener
import com.telmeno.naosdk.api.external.NAOSensorsListener
import com.telmeno.naosdk.api.external.NAOSyncListener
import com.telmeno.naosdk.api.external.NaoAlert
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS
import app.reflect.ResourceLoader
import app.log.CachingLoggerFactory
import app.location.LocationReport
import app.service.ServiceLauncher
import app.logging.LoggerFactoryProvider
import org.slf4j.ILoggerFactory
import org.slf4j.Logger
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.LinkedHashSet
import kotlinx.coroutines.launch

internal class SiteLocationTracker(
    private val context: Context,
    session: OrigoSyncService,
) : OrigoLocationHandle, NAOGeofenceListener, NAOLocationListener, NAOSensorsListener {

    private val session: OrigoSyncService = session

    private val logger: Logger = run {
        val factory: ILoggerFactory = LoggerFactoryProvider.getLoggerFactory()
        val nameOut = arrayOfNulls<Any>(1)
        decodeTextAlt("", 1 - KeyEvent.getDeadChar(0, 0), nameOut)
        (factory as CachingLoggerFactory).getLogger((nameOut[0] as String).intern())
    }

    private var geofenceIds = LinkedHashSet<Int>()

    private val locationHandle: NAOLocationHandle

    private val geofencingHandle: NAOGeofencingHandle

    init {
        val keyOut = arrayOfNulls<Any>(1)
        decodeTextAlt("", 1 - Color.alpha(0), keyOut)
        val apiKey = EncryptedPrefs.getString((keyOut[0] as String).intern(), "")
        locationHandle = NAOLocationHandle(
            context,
            LocationReceiver::class.java,
            apiKey!!,
            this,
            this,
        )
        geofencingHandle = NAOGeofencingHandle(
            context,
            LocationReceiver::class.java,
            apiKey,
            this,
            this,
        )
    }

    private var running = false

    private var lastFixTime = 0L

    private var lastFix: LocationReport? = null

    override fun onEnterSite(s: String) {
        val message = arrayOfNulls<Any>(1)
        decodeTextAlt("", -ExpandableListView.getPackedPositionChild(0L), message)
        logger.debug((message[0] as String).intern() + s)

        val timestampKey = arrayOfNulls<Any>(1)
        decodeText(
            2067511371 - TextUtils.indexOf("", "", 0),
            ((ViewConfiguration.getFadingEdgeLength() shr 16) - 27).toShort(),
            (KeyEvent.getMaxKeyCode() shr 16) - 246058319,
            KeyEvent.getModifierMetaStateMask().toByte() - 89,
            (ExpandableListView.getPackedPositionChild(0L) + 16).toByte(),
            timestampKey,
        )
        if (EncryptedPrefs.getLong((timestampKey[0] as String).intern(), 0L) == 0L) {
            val storeKey = arrayOfNulls<Any>(1)
            decodeText(
                2067511371 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                (-28 - TextUtils.lastIndexOf("", '0')).toShort(),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 246058319,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 90,
                (15 - ExpandableListView.getPackedPositionGroup(0L)).toByte(),
                storeKey,
            )
            EncryptedPrefs.putLong(
                (storeKey[0] as String).intern(),
                (session as OrigoSyncService).currentTimeMillis(),
            )
        }

        val now = (session as OrigoSyncService).currentTimeMillis()
        val refreshKey = arrayOfNulls<Any>(1)
        OrigoSyncService.decodeString("", compareSign(AudioTrack.getMaxVolume()) + 55438, refreshKey)
        // Refreshes at most once every 60 days
        if (now > EncryptedPrefs.getLong((refreshKey[0] as String).intern(), 0L) + 5184000000L) {
            (session as OrigoSyncService).launch { (session as OrigoSyncService).startSync() }
        }

        if ((session as OrigoSyncService).getKnownKeys().contains(s)) {
            val siteKey = arrayOfNulls<Any>(1)
            decodeTextAlt("", 49 - AndroidCharacter.getMirror('0').code, siteKey)
            EncryptedPrefs.putString((siteKey[0] as String).intern(), s)
            val enteredAt = (session as OrigoSyncService).currentTimeMillis()
            (session as OrigoSyncService)
                .queueEntity(LocationReport(timestamp = enteredAt, siteId = s, triggerType = 2, sourceType = 2))
        } else {
            val siteKey = arrayOfNulls<Any>(1)
            decodeTextAlt("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 1, siteKey)
            EncryptedPrefs.putString((siteKey[0] as String).intern(), "")
        }
    }

    override fun onExitSite(s: String) {
        val message = arrayOfNulls<Any>(1)
        decodeTextAlt("", 1 - (ViewConfiguration.getScrollBarSize() shr 8), message)
        logger.debug((message[0] as String).intern() + s)

        if ((session as OrigoSyncService).getKnownKeys().contains(s)) {
            val exitedAt = (session as OrigoSyncService).currentTimeMillis()
            (session as OrigoSyncService)
                .queueEntity(LocationReport(timestamp = exitedAt, siteId = s, triggerType = 3, sourceType = 2))
        }
        val siteKey = arrayOfNulls<Any>(1)
        decodeTextAlt("", 1 - View.resolveSize(0, 0), siteKey)
        EncryptedPrefs.putString((siteKey[0] as String).intern(), "")
    }

    override fun onLocationChanged(location: Location) {
        val lat = location.latitude
        val lon = location.longitude
        val alt = location.altitude
        val acc = location.accuracy
        val ts = location.time

        val latLabel = arrayOfNulls<Any>(1)
        decodeText(
            2067511362 - Gravity.getAbsoluteGravity(0, 0),
            (-84 - compareSign(ViewConfiguration.getScrollFriction())).toShort(),
            View.MeasureSpec.getMode(0) - 246058429,
            Color.red(0) - 90,
            (View.getDefaultSize(0, 0) + 123).toByte(),
            latLabel,
        )
        val lonLabel = arrayOfNulls<Any>(1)
        decodeText(
            2067511296 - compareSign(ViewConfiguration.getGlobalActionKeyTimeout()),
            ((ViewConfiguration.getTapTimeout() shr 16) - 88).toShort(),
            MotionEvent.axisFromString("") - 246058400,
            (ViewConfiguration.getScrollBarSize() shr 8) - 90,
            (81 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
            lonLabel,
        )
        val altLabel = arrayOfNulls<Any>(1)
        decodeText(
            2067511296 - compareSign(SystemClock.uptimeMillis()),
            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) - 41).toShort(),
            View.MeasureSpec.getMode(0) - 246058389,
            -90 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            (Color.green(0) + 70).toByte(),
            altLabel,
        )
        val accLabel = arrayOfNulls<Any>(1)
        decodeTextAlt("", 1 - compareSign(TypedValue.complexToFraction(0, 0.0f, 0.0f)), accLabel)
        val timeLabel = arrayOfNulls<Any>(1)
        decodeTextAlt("", -TextUtils.lastIndexOf("", '0', 0, 0), timeLabel)
        val endLabel = arrayOfNulls<Any>(1)
        decodeText(
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2067511283,
            (KeyEvent.normalizeMetaState(0) + 25).toShort(),
            -246058378 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            TextUtils.getCapsMode("", 0, 0) - 90,
            (ExpandableListView.getPackedPositionType(0L) - 45).toByte(),
            endLabel,
        )

        logger.debug(
            (latLabel[0] as String).intern() + lat + (lonLabel[0] as String).intern() + lon +
                (altLabel[0] as String).intern() + alt + (accLabel[0] as String).intern() + acc +
                (timeLabel[0] as String).intern() + ts + (endLabel[0] as String).intern()
        )

        if (!location.hasAltitude()) return

        val sess = session as OrigoSyncService
        if (sess.getSyncHost().isNotEmpty()) {
            val modeKeyOut = arrayOfNulls<Any>(1)
            OrigoSyncService.decodeString("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36721, modeKeyOut)
            val modeKey = (modeKeyOut[0] as String).intern()
            val defaultModeOut = arrayOfNulls<Any>(1)
            OrigoSyncService.decodeString("", 31222 - android.os.Process.getGidForName(""), defaultModeOut)
            val mode = EncryptedPrefs.getString(modeKey, (defaultModeOut[0] as String).intern())!!

            when (mode.hashCode()) {
                -281000688 -> {
                    val label = arrayOfNulls<Any>(1)
                    decodeTextAlt("", compareSign(SystemClock.elapsedRealtimeNanos()), label)
                    if (mode == (label[0] as String).intern()) {
                        // Skips reports whose zones did not change
                        val prev = lastFix
                        if (prev != null) {
                            val zones = prev.zoneIds
                            if (zones != null && zones == ArrayList(geofenceIds)) return
                        }
                    }
                }

                -859856871 -> {
                    val label = arrayOfNulls<Any>(1)
                    decodeText(
                        AndroidCharacter.getMirror('0').code + 2067511279,
                        (31 - Color.red(0)).toShort(),
                        -246058377 - compareSign(PointF.length(0.0f, 0.0f)),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 90,
                        (-64 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte(),
                        label,
                    )
                    if (mode == (label[0] as String).intern()) {
                        // Skips reports at the same position
                        val prev = lastFix
                        if (prev != null && prev.latitude == location.latitude && prev.longitude == location.longitude) {
                            return
                        }
                    }
                }

                -1655672888 -> {
                    val label = arrayOfNulls<Any>(1)
                    decodeText(
                        2067511331 - compareSign(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
                        (-9 - ImageFormat.getBitsPerPixel(0)).toShort(),
                        -246058361 - Color.blue(0),
                        -90 - KeyEvent.keyCodeFromString(""),
                        (77 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
                        label,
                    )
                    if (mode == (label[0] as String).intern()) {
                        // Throttles reports to the stored interval
                        if (location.time <= lastFixTime) return
                        val fixTime = location.time
                        val intervalKey = arrayOfNulls<Any>(1)
                        OrigoSyncService.decodeString(
                            "",
                            28069 - ExpandableListView.getPackedPositionType(0L),
                            intervalKey,
                        )
                        lastFixTime = EncryptedPrefs.getLong((intervalKey[0] as String).intern(), 60000L) + fixTime
                    }
                }
            }

            val siteId = sess.getSyncHost()
            val zoneSnapshot = ArrayList(geofenceIds)
            val report = LocationReport(
                latitude = location.latitude,
                longitude = location.longitude,
                altitude = location.altitude,
                accuracy = location.accuracy,
                timestamp = location.time,
                zoneIds = zoneSnapshot,
                siteId = siteId,
                triggerType = 1,
                sourceType = 2,
            )
            lastFix = report
            sess.queueEntity(report)
        }
    }

    override fun onFireNaoAlert(naoAlert: NaoAlert) {
        val message = arrayOfNulls<Any>(1)
        decodeTextAlt("", -ExpandableListView.getPackedPositionChild(0L), message)
        logger.debug((message[0] as String).intern() + naoAlert.name)
    }

    override fun onEnterGeofence(index: Int, text: String) {
        geofenceIds.add(index)
        val message = arrayOfNulls<Any>(1)
        decodeText(
            2067511362 - ExpandableListView.getPackedPositionType(0L),
            (45 - View.combineMeasuredStates(0, 0)).toShort(),
            -246058262 + Gravity.getAbsoluteGravity(0, 0),
            -90 - compareSign(ExpandableListView.getPackedPositionForGroup(0)),
            (compareSign(ViewConfiguration.getZoomControlsTimeout()) - 29).toByte(),
            message,
        )
        logger.debug((message[0] as String).intern(), index, text, geofenceIds)
    }

    override fun onExitGeofence(index: Int, text: String) {
        geofenceIds.remove(index)
        val message = arrayOfNulls<Any>(1)
        decodeText(
            2067511362 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 55).toShort(),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 246058235,
            -89 - compareSign(SystemClock.elapsedRealtimeNanos()),
            (-25 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte(),
            message,
        )
        logger.debug((message[0] as String).intern(), index, text, geofenceIds)
    }

    override fun onError(naoErrorCode: NAOERRORCODE, debugMsg: String) {
        val prefix = arrayOfNulls<Any>(1)
        decodeText(
            ImageFormat.getBitsPerPixel(0) + 2067511363,
            (Color.green(0) - 108).toShort(),
            View.combineMeasuredStates(0, 0) - 246058303,
            TextUtils.lastIndexOf("", '0') - 89,
            (60 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
            prefix,
        )
        val separator = arrayOfNulls<Any>(1)
        decodeTextAlt("", compareSign(android.os.Process.getElapsedCpuTime()), separator)
        logger.debug(
            (prefix[0] as String).intern() + naoErrorCode.name + (separator[0] as String).intern() + debugMsg
        )
        OrigoLocationErrorCodes.fromNaoErrorCode(naoErrorCode)
        (session as OrigoSyncService).resetState()
    }

    override fun onLocationStatusChanged(status: TNAOFIXSTATUS) {
        val message = arrayOfNulls<Any>(1)
        decodeText(
            Color.red(0) + 2067511362,
            (ExpandableListView.getPackedPositionType(0L) - 81).toShort(),
            -246058344 - compareSign(ExpandableListView.getPackedPositionForGroup(0)),
            Color.green(0) - 90,
            (34 - ExpandableListView.getPackedPositionType(0L)).toByte(),
            message,
        )
        logger.debug((message[0] as String).intern() + status.name)
    }

    override fun requiresCompassCalibration() {
        val message = arrayOfNulls<Any>(1)
        decodeTextAlt("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1, message)
        logger.debug((message[0] as String).intern())
        (session as OrigoSyncService).resetState()
    }

    override fun requiresBLEOn() {
        val message = arrayOfNulls<Any>(1)
        decodeTextAlt("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1, message)
        logger.debug((message[0] as String).intern())
        (session as OrigoSyncService).resetState()
    }

    override fun requiresWifiOn() {
        val message = arrayOfNulls<Any>(1)
        decodeText(
            Drawable.resolveOpacity(0, 0) + 2067511365,
            (113 - View.combineMeasuredStates(0, 0)).toShort(),
            -246058294 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (ViewConfiguration.getTouchSlop() shr 8) - 90,
            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 107).toByte(),
            message,
        )
        logger.debug((message[0] as String).intern())
        (session as OrigoSyncService).resetState()
    }

    override fun requiresLocationOn() {
        val message = arrayOfNulls<Any>(1)
        decodeText(
            2067511365 - compareSign(TypedValue.complexToFraction(0, 0.0f, 0.0f)),
            ((ViewConfiguration.getLongPressTimeout() shr 16) + 38).toShort(),
            -246058280 - View.MeasureSpec.getMode(0),
            -91 - TextUtils.lastIndexOf("", '0'),
            (-49 - compareSign(SystemClock.elapsedRealtime())).toByte(),
            message,
        )
        logger.debug((message[0] as String).intern())
        (session as OrigoSyncService).resetState()
    }

    override fun start() {
        val message = arrayOfNulls<Any>(1)
        decodeText(
            2067511330 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            (115 - TextUtils.lastIndexOf("", '0', 0)).toShort(),
            -246058485 - View.combineMeasuredStates(0, 0),
            -91 - compareSign(ExpandableListView.getPackedPositionForChild(0, 0)),
            (85 - compareSign(ExpandableListView.getPackedPositionForGroup(0))).toByte(),
            message,
        )
        logger.debug((message[0] as String).intern())
        stopUpdates()
        locationHandle.start()
        geofencingHandle.start()
        running = true
    }

    override fun isActive(): Boolean = running

    override fun stopUpdates() {
        (session as OrigoSyncService).requestSyncIfAllowed()

        locationHandle.synchronizeData(
            object : NAOSyncListener {
                private val nameBytes = byteArrayOf()
                private val lengthKey = 773219511
                private val offsetKey = -626427824
                private val cipherBytes = byteArrayOf()
                private val seedKey = -1637414030

                override fun onSynchronizationFailure(naoErrorCode: NAOERRORCODE, errorMessage: String) {
                    val message = arrayOfNulls<Any>(1)
                    decodeText(
                        1317966027 - Color.rgb(0, 0, 0),
                        (-51 - View.MeasureSpec.getMode(0)).toShort(),
                        KeyEvent.normalizeMetaState(0) + 188801937,
                        -63 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (MotionEvent.axisFromString("") - 20).toByte(),
                        message,
                    )
                    logger.debug((message[0] as String).intern(), naoErrorCode, errorMessage)
                    OrigoLocationErrorCodes.fromNaoErrorCode(naoErrorCode)
                    (session as OrigoSyncService).resetState()
                }

                override fun onSynchronizationSuccess() {
                    val message = arrayOfNulls<Any>(1)
                    decodeText(
                        TextUtils.indexOf("", '0') + 1334743244,
                        (-60 - Color.blue(0)).toShort(),
                        188801914 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        -72 - compareSign(ViewConfiguration.getGlobalActionKeyTimeout()),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 70).toByte(),
                        message,
                    )
                    logger.debug((message[0] as String).intern())
                    (session as OrigoSyncService).cancelSync()
                }

                // Decodes an obfuscated string into out[0]
                private fun decodeText(seed: Int, shift: Short, start: Int, lengthSeed: Int, mask: Byte, out: Array<Any?>) {
                    val state = StreamState()
                    val builder = StringBuilder()
                    var length = try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[-1118461677] as Method?
                        if (method == null) {
                            val type = ResourceLoader.loadClass(
                                1166 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                TextUtils.getOffsetAfter("", 0) + 18,
                                Color.green(0).toChar(),
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(7, 0, 0, nameOut)
                            method = type.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                            cache[-1118461677] = method
                        }
                        method!!.invoke(null, lengthSeed, lengthKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val flag = if (length == -1) 1 else 0
                    if (flag != 0) {
                        var source: ByteArray? = cipherBytes
                        if (source != null) {
                            val size = source.size
                            val bytes = ByteArray(size)
                            for (i in 0 until size) {
                                val current = source[i]
                                val converted = try {
                                    val cache = ResourceLoader.methodCache
                                    var method = cache[-297201932] as Method?
                                    if (method == null) {
                                        val type = ResourceLoader.loadClass(
                                            1046 - View.getDefaultSize(0, 0),
                                            Drawable.resolveOpacity(0, 0) + 20,
                                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 1684).toChar(),
                                        ) as Class<*>
                                        val nameLength = nameBytes.size.toByte()
                                        val nameStart = (nameLength - 4).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeMethodName(nameLength, nameStart, nameStart.toShort(), nameOut)
                                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                        cache[-297201932] = method
                                    }
                                    method!!.invoke(null, current.toInt()) as Byte
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                bytes[i] = converted
                            }
                            source = bytes
                        }
                        if (source == null) throw NullPointerException()
                        val indexValue = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-1118461677] as Method?
                            if (method == null) {
                                val type = ResourceLoader.loadClass(
                                    Color.red(0) + 1166,
                                    compareSign(SystemClock.elapsedRealtimeNanos()) + 17,
                                    Color.alpha(0).toChar(),
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(7, 0, 0, nameOut)
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                cache[-1118461677] = method
                            }
                            method!!.invoke(null, start, offsetKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        length = ((cipherBytes[indexValue].toLong() xor XOR_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    }
                    if (length > 0) {
                        state.position = start + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt() + flag
                        val result = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-26226656] as Method?
                            if (method == null) {
                                val type = ResourceLoader.loadClass(
                                    948 - Gravity.getAbsoluteGravity(0, 0),
                                    TextUtils.indexOf("", "", 0) + 19,
                                    (9442 - TextUtils.indexOf("", "")).toChar(),
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0, nameOut)
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                )
                                cache[-26226656] = method
                            }
                            method!!.invoke(null, state, seed, seedKey, builder)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        (result as StringBuilder).append(state.current)
                        state.previous = state.current
                        var masked: ByteArray? = cipherBytes
                        if (masked != null) {
                            val size = masked.size
                            val bytes = ByteArray(size)
                            for (i in 0 until size) {
                                bytes[i] = (masked[i].toLong() xor XOR_MASK).toInt().toByte()
                            }
                            masked = bytes
                        }
                        val hasBytes = if (masked != null) 1 else 0
                        state.count = 1
                        while (state.count < length) {
                            if (hasBytes == 0) {
                                state.position--
                                throw NullPointerException()
                            }
                            val value = (cipherBytes[state.position--].toLong() xor XOR_MASK).toInt().toByte()
                            state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                            builder.append(state.current)
                            state.previous = state.current
                            state.count++
                        }
                    }
                    out[0] = builder.toString()
                }

                // Decodes the name of a reflectively called method into out[0]
                private fun decodeMethodName(first: Byte, start: Byte, count: Short, out: Array<Any?>) {
                    val source: ByteArray? = nameBytes
                    val length = 1 - count * 3
                    var value = 116 - first
                    var position = 3 - start * 3
                    val bytes = ByteArray(length)
                    val last = length - 1
                    var index = 0
                    if (source == null) {
                        value = position + last
                    }
                    while (true) {
                        position++
                        bytes[index] = value.toByte()
                        if (index == last) {
                            out[0] = String(bytes, Charsets.ISO_8859_1)
                            return
                        }
                        val delta = source!![position]
                        index++
                        value += delta
                    }
                }
            },
            ArrayList((session as OrigoSyncService).getKnownKeys()),
        )
    }

    override fun stop() {
        val message = arrayOfNulls<Any>(1)
        decodeTextAlt("", 1 - (ViewConfiguration.getDoubleTapTimeout() shr 16), message)
        logger.debug((message[0] as String).intern())

        val flagKey = arrayOfNulls<Any>(1)
        decodeTextAlt("", 1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), flagKey)
        if (!EncryptedPrefs.contains((flagKey[0] as String).intern())) {
            (session as OrigoSyncService).requestSyncIfAllowed()
        }

        locationHandle.stop()
        geofencingHandle.stop()
        (session as OrigoSyncService).onLocationStopped()
        running = false

        val serviceActive = try {
            val cache = ResourceLoader.methodCache
            var method = cache[-21966386] as Method?
            if (method == null) {
                val marker = ((ViewConfiguration.getEdgeSlop() shr 16) + 15947).toChar()
                val threadTime = SystemClock.currentThreadTimeMillis()
                val type = ResourceLoader.loadClass(
                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 22,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 104,
                    marker,
                ) as Class<*>
                method = type.getMethod("", Context::class.java, Class::class.java)
                cache[-21966386] = method
            }
            method!!.invoke(null, context, TrackingService::class.java) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (serviceActive) {
            // Stops the tracking service only once, if it was started
            if (ServiceLauncher.started.compareAndSet(true, false)) {
                context.stopService(Intent(context, TrackingService::class.java))
                try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1326462329] as Method?
                    if (method == null) {
                        val marker = (TextUtils.indexOf("", '0') + 15948).toChar()
                        val type = ResourceLoader.loadClass(
                            23 - (ViewConfiguration.getTouchSlop() shr 8),
                            compareSign(PointF.length(0.0f, 0.0f)) + 104,
                            marker,
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Context::class.java,
                            Class::class.java,
                            Boolean::class.javaPrimitiveType,
                        )
                        cache[-1326462329] = method
                    }
                    method!!.invoke(null, context, TrackingService::class.java, false)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    companion object {
        private const val XOR_MASK = -0x7e105eded1e99b2aL

        @JvmField
        var nameBytes: ByteArray = byteArrayOf()

        @JvmField
        var charKey: Long = 3748073210456639417L

        @JvmField
        var lengthKey: Int = 773219471

        @JvmField
        var offsetKey: Int = 549251363

        @JvmField
        var cipherBytes: ByteArray = byteArrayOf()

        @JvmField
        var seedKey: Int = -1429066501

        private fun compareSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun compareSign(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        private fun compareSign(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Decodes an obfuscated string into out[0]
        @JvmStatic
        fun decodeTextAlt(encoded: String, seed: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val permuter = CharPermuter()
            val permuted = CharPermuter.permuteChars(charKey xor 0x38869b755d6c1ba6L, chars, seed)
            permuter.position = 4
            while (true) {
                val index = permuter.position
                if (index >= permuted.size) {
                    out[0] = String(permuted, 4, permuted.size - 4)
                    return
                }
                val offset = index - 4
                permuter.offset = offset
                val mixed = (permuted[index].code xor permuted[index % 4].code).toLong()
                val decoded = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1895170189] as Method?
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            1167 - compareSign(AudioTrack.getMaxVolume()),
                            KeyEvent.normalizeMetaState(0) + 18,
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(9, 0, 0, nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                        )
                        cache[-1895170189] = method
                    }
                    method!!.invoke(null, mixed, offset.toLong(), charKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                permuted[index] = decoded
                try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[1149586404] as Method?
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            MotionEvent.axisFromString("") + 836,
                            KeyEvent.getModifierMetaStateMask().toByte() + 20,
                            (compareSign(ExpandableListView.getPackedPositionForGroup(0)) + 44773).toChar(),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(5, 0, 0, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1149586404] = method
                    }
                    method!!.invoke(null, permuter, permuter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes an obfuscated string into out[0]
        @JvmStatic
        fun decodeText(seed: Int, shift: Short, start: Int, lengthSeed: Int, mask: Byte, out: Array<Any?>) {
            val state = StreamState()
            val builder = StringBuilder()
            var length = try {
                val cache = ResourceLoader.methodCache
                var method = cache[-1118461677] as Method?
                if (method == null) {
                    val type = ResourceLoader.loadClass(
                        ExpandableListView.getPackedPositionChild(0L) + 1167,
                        18 - KeyEvent.getDeadChar(0, 0),
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(7, 0, 0, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[-1118461677] = method
                }
                method!!.invoke(null, lengthSeed, lengthKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val flag = if (length == -1) 1 else 0
            if (flag != 0) {
                var source: ByteArray? = cipherBytes
                if (source != null) {
                    val size = source.size
                    val bytes = ByteArray(size)
                    for (i in 0 until size) {
                        val current = source[i]
                        val converted = try {
                            val cache = ResourceLoader.methodCache
                            var method = cache[-297201932] as Method?
                            if (method == null) {
                                val type = ResourceLoader.loadClass(
                                    1045 - TextUtils.indexOf("", '0', 0),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 20,
                                    (1684 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                ) as Class<*>
                                val nameLength = nameBytes.size.toByte()
                                val nameStart = (nameLength - 4).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(nameLength, nameStart, nameStart.toInt(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-297201932] = method
                            }
                            method!!.invoke(null, current.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        bytes[i] = converted
                    }
                    source = bytes
                }
                if (source == null) throw NullPointerException()
                val indexValue = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-1118461677] as Method?
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            compareSign(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 1166,
                            18 - KeyEvent.normalizeMetaState(0),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(7, 0, 0, nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[-1118461677] = method
                    }
                    method!!.invoke(null, start, offsetKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((cipherBytes[indexValue].toLong() xor XOR_MASK).toInt().toByte() +
                    (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
            }
            if (length > 0) {
                state.position = start + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt() + flag
                val result = try {
                    val cache = ResourceLoader.methodCache
                    var method = cache[-26226656] as Method?
                    if (method == null) {
                        val type = ResourceLoader.loadClass(
                            TextUtils.indexOf("", '0', 0) + 949,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 19,
                            (9442 - KeyEvent.keyCodeFromString("")).toChar(),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                        )
                        cache[-26226656] = method
                    }
                    method!!.invoke(null, state, seed, seedKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var masked: ByteArray? = cipherBytes
                if (masked != null) {
                    val size = masked.size
                    val bytes = ByteArray(size)
                    for (i in 0 until size) {
                        bytes[i] = (masked[i].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    masked = bytes
                }
                val hasBytes = if (masked != null) 1 else 0
                state.count = 1
                while (state.count < length) {
                    if (hasBytes == 0) {
                        state.position--
                        throw NullPointerException()
                    }
                    val value = (cipherBytes[state.position--].toLong() xor XOR_MASK).toInt().toByte()
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Decodes the name of a reflectively called method into out[0]
        @JvmStatic
        fun decodeMethodName(first: Byte, start: Byte, count: Int, out: Array<Any?>) {
            var value = 116 - first
            val length = 1 - count * 4
            val source: ByteArray? = nameBytes
            var position = 4 - start * 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            if (source == null) {
                value = position - last
                position++
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = source!![position]
                index++
                position++
                value -= delta
            }
        }
    }
}
