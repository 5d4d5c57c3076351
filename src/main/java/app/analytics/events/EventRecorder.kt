/*
 * Records one analytics event. invoke first runs a storage threshold check on Dispatchers.IO; if
 * the limit is reached while the device is offline, it reports MEL_DATA_STORAGE_LIMIT_REACHED
 * through host.onResult and stops. Otherwise it builds a JSONObject from the name, the timestamp,
 * the time since a stored start mark, the app id, optional device fields and four values read
 * reflectively from one lazily built state object. It then merges a JSON object kept in
 * SecurePrefs and the caller's params, and later puts overwrite earlier keys. The event is queued
 * for upload when host has started and a saved key is present, and is stored locally otherwise.
 */
package app.analytics.events

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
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
import com.d.cipher.Pair2
import com.selbevia.origo.analytics.error.MelErrorCode
import com.selbevia.origo.analytics.decode.ContextInstanceFactory
import com.selbevia.origo.analytics.decode.ContextInstanceProvider
import com.selbevia.origo.analytics.decode.DeviceModelProvider
import com.selbevia.origo.analytics.decode.DeviceReleaseProvider
import com.selbevia.origo.analytics.event.payload.decode.EventPayload
import com.selbevia.origo.analytics.event.payload.decode.EventUploadTask
import com.selbevia.origo.analytics.decode.ManufacturerSupplier
import com.selbevia.origo.analytics.decode.StringDecoder
import app.crypto2.SecurePrefs
import app.reflect.ResourceLoader
import status.ErrorStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method
import java.util.HashMap
import java.util.UUID

/**
 * Holds one event's name, its optional params and whether device fields are added; calling the
 * instance records that event against host's config, context, prefs and repository.
 */
internal class EventRecorder(
    private val host: MelSyncController,
    private val name: String,
    private val params: Map<String, Any>?,
    private val includeDevice: Boolean
) {

    /**
     * The async/await pair suspends the caller until ThresholdCheck finishes on the IO dispatcher,
     * so the result is always known before any JSON is built.
     */
    suspend operator fun invoke() {
        val limit = host.config.dataStorageLimit
        val limitReached = CoroutineScope(Dispatchers.IO).async {
            app.crypto2.ThresholdCheck(limit).runCheck(this)
        }.await()
        // Reaching the limit while online does not stop recording; only the offline case returns
        // early, and then no event id is made and nothing is stored.
        if (limitReached) {
            if (!host.networkChecker.isOnline()) {
                val code = MelErrorCode.MEL_DATA_STORAGE_LIMIT_REACHED
                host.onResult?.invoke(ErrorStatus(code.name, code.message))
                return
            }
        }

        // The same eventId and now are used by both the upload task and the local insert, so
        // either path sees identical values.
        val eventId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()

        val context = host.context

        val eventName = this@EventRecorder.name
        val extras = this@EventRecorder.params

        val uid = host.config.appId

        // The factory runs only on the first deviceState.value, so the four reflective reads
        // further down share one state instance.
        val deviceState = lazy(ContextInstanceFactory(context))
        val json = JSONObject()
        // Name and timestamp go in first; a key of the same name in the cached prefs object or in
        // params will replace them later.
        json.put(payloadKey(7 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)), eventName)
        json.put(payloadShortKey(1 - (ViewConfiguration.getTouchSlop() shr 8)), now)

        // Stored start marks, keyed by event name with their prefix removed
        val sessionStarts = HashMap<String, Long>()
        // Only non-null entries whose key has the decoded prefix are kept; a value whose text is
        // not a whole number makes toLong() throw NumberFormatException and aborts the call. If
        // two keys reduce to the same name, the one iterated last wins.
        val allPrefs = SecurePrefs.getInstance().openPrefs().all
        for ((key, value) in allPrefs) {
            if (key.startsWith(prefKey((View.getDefaultSize(0, 0) + 31).toByte(), 16 - (ViewConfiguration.getWindowTouchSlop() shr 8)))) {
                if (value != null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val prefixLength = 16 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                    sessionStarts[key.removePrefix(prefKey((TextUtils.lastIndexOf("", '0', 0) + 32).toByte(), prefixLength))] = value.toString().toLong()
                }
            }
        }

        val prevSessionTime = sessionStarts[eventName]
        // A stored start mark yields the elapsed milliseconds as a string, for example a start of
        // 1000 and now of 4500 give "3500". The key built from a decoded prefix plus the event
        // name is then removed through the editor.
        if (prevSessionTime != null) {
            json.put(payloadKey((ViewConfiguration.getTouchSlop() shr 8) + 10), (now - prevSessionTime).toString())
            val startKey = payloadKey((android.os.Process.myTid() shr 22) + 16) + eventName
            SecurePrefs.getInstance()
            SecurePrefs.getEditor().remove(startKey).apply()
        }

        // Absent values fall back to "", so this field is always present in the event.
        json.put(payloadShortKey(1 - (ViewConfiguration.getDoubleTapTimeout() shr 16)), SecurePrefs.PrefsSyncManager.getString(payloadShortKey(View.combineMeasuredStates(0, 0) + 1), ""))
        json.put(payloadKey((ViewConfiguration.getTouchSlop() shr 8) + 7), uid)

        val uptime = SystemClock.elapsedRealtime()
        json.put(payloadShortKey(if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1), payloadShortKey((KeyEvent.getMaxKeyCode() shr 16) + 1))

        // Each supplier is lazy and is read once below; brand is derived by StringDecoder from the
        // same contextInstance that later supplies deviceInfo.
        if (includeDevice) {
            val contextInstance = lazy(ContextInstanceProvider(context))
            val manufacturer = lazy(ManufacturerSupplier)
            val model = lazy(DeviceModelProvider)
            val brand = lazy(StringDecoder(contextInstance))
            val version = lazy(DeviceReleaseProvider)

            json.put(payloadKey(6 - (ViewConfiguration.getScrollDefaultDelay() shr 16)), brand.value)
            json.put(payloadKey(5 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)), manufacturer.value)
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            json.put(payloadShortKey((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1), model.value)
            json.put(payloadShortKey((android.os.Process.myPid() shr 22) + 1), payloadKey(7 - (KeyEvent.getMaxKeyCode() shr 16)))
            // The version value is appended to a decoded prefix rather than stored alone.
            json.put(payloadShortKey(-android.os.Process.getGidForName("")), payloadKey(8 - KeyEvent.getDeadChar(0, 0)) + version.value)

            // The method is looked up once and cached under a fixed id in
            // ResourceLoader.methodCache, then invoked on deviceInfo; a result that is not a
            // Boolean makes the cast throw.
            val deviceFlagKey = payloadKey(6 - TextUtils.indexOf("", ""))
            val deviceInfo = contextInstance.value
            val deviceFlag: Boolean
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[981971274]
                if (method == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    val seed = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    method = (ResourceLoader.loadClass(81 - AndroidCharacter.getMirror('0').code,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 33, seed) as Class<*>).getMethod("")
                    cache[981971274] = method
                }
                deviceFlag = (method as Method).invoke(deviceInfo) as Boolean
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the exception from the reflected call, so callers
                // see the invoked method's own exception; errors with no cause are rethrown as
                // they are.
                throw e.cause ?: e
            }
            json.put(deviceFlagKey, deviceFlag)
        }

        // The next four blocks repeat the same cached-reflection pattern on the single deviceState
        // instance, each with its own cache id and result type (Boolean, any value, Int, Boolean).
        val cache = ResourceLoader.methodCache

        val stateFlagKey = payloadShortKey(1 - Color.green(0))
        val stateForFlag = deviceState.value
        val stateFlag: Boolean
        try {
            var method = cache[981974157]
            if (method == null) {
                val seed = (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                method = (ResourceLoader.loadClass(33 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 33, seed) as Class<*>).getMethod("")
                cache[981974157] = method
            }
            stateFlag = (method as Method).invoke(stateForFlag) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        json.put(stateFlagKey, stateFlag)

        val stateValueKey = payloadKey(KeyEvent.keyCodeFromString("") + 8)
        val stateForValue = deviceState.value
        val stateValue: Any?
        try {
            var method = cache[981975118]
            if (method == null) {
                val seed = TextUtils.indexOf("", "", 0, 0).toChar()
                method = (ResourceLoader.loadClass(AndroidCharacter.getMirror('0').code - 15,
                    Color.blue(0) + 33, seed) as Class<*>).getMethod("")
                cache[981975118] = method
            }
            // The result is untyped; org.json's put with a null value removes the key instead of
            // storing null.
            stateValue = (method as Method).invoke(stateForValue)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        json.put(stateValueKey, stateValue)

        val stateCountKey = payloadShortKey(Gravity.getAbsoluteGravity(0, 0) + 1)
        val stateForCount = deviceState.value
        val stateCount: Int
        try {
            var method = cache[981978962]
            if (method == null) {
                val seed = (android.os.Process.myPid() shr 22).toChar()
                method = (ResourceLoader.loadClass(33 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 33, seed) as Class<*>).getMethod("")
                cache[981978962] = method
            }
            // A null or non-Integer result makes the Int cast throw, and that exception leaves
            // invoke.
            stateCount = (method as Method).invoke(stateForCount) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        json.put(stateCountKey, stateCount)

        val maxVolume = AudioTrack.getMaxVolume()
        val stateOptionKey = payloadKey(6 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1))
        val stateForOption = deviceState.value
        val stateOption: Boolean
        try {
            var method = cache[981972235]
            if (method == null) {
                val seed = (android.os.Process.myPid() shr 22).toChar()
                method = (ResourceLoader.loadClass(32 - TextUtils.indexOf("", '0', 0, 0),
                    TextUtils.getOffsetAfter("", 0) + 33, seed) as Class<*>).getMethod("")
                cache[981972235] = method
            }
            stateOption = (method as Method).invoke(stateForOption) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        json.put(stateOptionKey, stateOption)

        // Merge the JSON object kept in preferences
        val cachedKey = payloadKey(16 - View.combineMeasuredStates(0, 0))
        // The stored string must be valid JSON: a null value fails at !!, and a parse error throws
        // JSONException from the constructor, which is not caught. Only per-key put failures are
        // printed and skipped.
        val cachedJson = SecurePrefs.PrefsSyncManager.getString(cachedKey, payloadKey((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2))
        val cachedObj = JSONObject(cachedJson!!)
        val cachedKeys = cachedObj.keys()
        while (cachedKeys.hasNext()) {
            try {
                val key = cachedKeys.next()
                json.put(key, cachedObj.get(key))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Merge caller-supplied parameters
        val parametersObj = if (extras != null) JSONObject(extras) else JSONObject()
        val keys = parametersObj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                // put rejects values such as NaN or infinite numbers with JSONException; such a
                // key is printed and skipped while the rest still merge.
                json.put(key, parametersObj.get(key))
            } catch (e: JSONException) { e.printStackTrace() }
        }

        // Upload needs both a started host and a non-empty saved key; the return keeps the event
        // from also being inserted locally.
        if (host.started) {
            val savedKey = SecurePrefs.PrefsSyncManager.getString(localKey(TextUtils.indexOf("", "") + 127))
            if (!savedKey.isNullOrEmpty()) {
                val sender = host.repository
                sender.queue.attach(EventUploadTask(eventId, json, now, sender))
                return
            }
        }

        // In every other case, including before start, the event is kept through PrefsSyncManager
        // under eventId with its timestamp.
        SecurePrefs.PrefsSyncManager.insert(eventId, json, now, localKey((ViewConfiguration.getLongPressTimeout() shr 16) + 127))
    }

    /**
     * Shared settings and key helpers; the arrays and constants here feed decodeString and
     * decodeMethodName.
     */
    private companion object {
        private val methodNameData: ByteArray? = byteArrayOf()
        private const val methodNameSeed = 122
        private const val charShift = -1833118130
        private val useFallback = true
        private val charTable: CharArray? = charArrayOf()
        private val useCharTable = true

        /**
         * Decodes a key chosen by length into out[0] and interns it, so equal keys share one
         * String; a non-String result throws ClassCastException.
         */
        private fun payloadKey(length: Int): String {
            val out = arrayOfNulls<Any>(1)
            EventPayload.decodeKey("", length, out)
            return (out[0] as String).intern()
        }

        private fun payloadShortKey(length: Int): String {
            val out = arrayOfNulls<Any>(1)
            EventPayload.decodeShortKey("", length, out)
            return (out[0] as String).intern()
        }

        /**
         * Same out-array contract as payloadKey, but decoding goes through PrefsSyncManager with a
         * seed byte as well.
         */
        private fun prefKey(seed: Byte, length: Int): String {
            val out = arrayOfNulls<Any>(1)
            SecurePrefs.PrefsSyncManager.decodeText(seed, length, "", out)
            return (out[0] as String).intern()
        }

        /**
         * Unlike the other helpers, this one uses the companion's own decodeString, with offset
         * shifting each table index.
         */
        private fun localKey(offset: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, "", out)
            return (out[0] as String).intern()
        }

        // Decodes an encoded string into out[0], mapping the character table through reflected helpers
        fun decodeString(offset: Int, encoded: String, out: Array<Any?>) {
            val bytes = (encoded as java.lang.String).getBytes("")
            val counter = Pair2()
            // Each char of the table is mapped through a reflected static method that takes an
            // Int; the result goes into a new array, so charTable itself is never changed.
            var table = charTable
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val ch = table[i]
                    val converted: Char
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[947494422]
                        if (method == null) {
                            val owner = ResourceLoader.loadClass(86 - (ViewConfiguration.getScrollBarSize() shr 8),
                                18 - (ViewConfiguration.getTapTimeout() shr 16),
                                ExpandableListView.getPackedPositionType(0L).toChar()) as Class<*>
                            val first: Byte = 1
                            val second = (-first).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(first, second, (second + 1).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.java)
                            cache[947494422] = method
                        }
                        converted = (method as Method).invoke(null, ch.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = converted
                }
                table = mapped
            }

            // The shift is computed once per call from charShift through another cached static
            // method, and it is subtracted from every output char.
            val shift: Int
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[-1596037560]
                if (method == null) {
                    val owner = ResourceLoader.loadClass(MotionEvent.axisFromString("") + 1027,
                        19 - ImageFormat.getBitsPerPixel(0),
                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 4204).toChar()) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(first, second, (second + 1).toByte(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.java)
                    cache[-1596037560] = method
                }
                shift = (method as Method).invoke(null, charShift) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (useCharTable) {
                counter.length = bytes.size
                val chars = CharArray(counter.length)
                counter.index = 0
                // counter.index is not advanced in this loop; the reflected method invoked with
                // counter moves it, and without that call the loop would not end. Each char comes
                // from the table at byte plus offset, taken from the input's end, so for three
                // bytes index 0 reads bytes[2]. Since bytes are signed, a byte of -5 with offset
                // 127 reads table[122].
                while (counter.index < counter.length) {
                    val index = counter.index
                    // Characters are read from the end of the input
                    chars[index] = (table!![bytes[counter.length - 1 - index] + offset].code - shift).toChar()
                    try {
                        val cache = ResourceLoader.methodCache
                        var method = cache[1832922137]
                        if (method == null) {
                            val owner = ResourceLoader.loadClass(713 - Color.blue(0),
                                ExpandableListView.getPackedPositionType(0L) + 19,
                                (17964 - View.combineMeasuredStates(0, 0)).toChar()) as Class<*>
                            // With methodNameSeed 122, first is 2 and second is -1, so third is 0;
                            // as in the two earlier lookups, the decoded name has one character.
                            val first = (methodNameSeed and 7).toByte()
                            val second = (first - 3).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(first, second, (second + 1).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1832922137] = method
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only this branch writes out[0].
                out[0] = String(chars)
                return
            }
            if (!useFallback) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        // Builds a reflected method name from the encoded byte data into out[0]
        fun decodeMethodName(first: Byte, second: Byte, third: Byte, out: Array<Any?>) {
            var position = second + 4
            val data = methodNameData
            val size = third * 2 + 1
            var value = 115 - first
            val result = ByteArray(size)
            var written = 0
            if (data == null) {
                value = -value + position
            }
            while (true) {
                position++
                result[written] = value.toByte()
                if (++written == size) {
                    // Each byte is masked with 0xff, so every char lies in 0–255 and never takes a
                    // negative value.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                value = -data!![position] + value
            }
        }
    }
}
