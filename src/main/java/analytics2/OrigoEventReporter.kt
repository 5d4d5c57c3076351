/*
 * Collects app, device and state values into parameter maps and hands them to an EventTracker that
 * the constructor builds from a TrackerConfig. Map keys and several logged texts come from the
 * companion's decoders, which read tables that the companion init fills, and which call static
 * methods found by reflection and cached in a shared map. sendEventWithNetwork adds a connectivity
 * flag and then defers to sendEvent, which adds foreground, stored and device-state values before
 * calling track. Tracker failures are caught and logged or printed everywhere except the
 * constructor, which rethrows them.
 */
package analytics2

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.log.CachingLoggerFactory
import app.reflect.ResourceLoader
import app.lorvotor.events.PersonalizationErrorEvent
import analytics.tracking.EventTracker
import analytics.tracking.TrackerConfig
import com.d.cipher.Header
import com.d.cipher.Pair2
import com.selbevia.origo.OrigoLorvoTorImpl
import com.selbevia.origo.analytics.error.MelEventTrackException
import com.selbevia.origo.api.LorvoTorManager
import com.selbevia.origo.api.OrigoLorvoTorException
import com.selbevia.origo.statistics.StatisticsMelEvent
import java.io.File
import java.lang.reflect.Method
import java.util.HashMap
import java.util.Locale
import app.logging.LoggerFactoryProvider
import org.slf4j.Logger

/**
 * Construction fails with MelEventTrackException when the tracker cannot be built, so any instance
 * that exists has reporter assigned.
 */
class OrigoEventReporter @Throws(MelEventTrackException::class) constructor(
    @JvmField val context: Context,
    @JvmField val appId: String,
    @JvmField val appKey: String,
    @JvmField val accessToken: String
) : LorvoTorManager.MelReporter {
    /**
     * The cast requires the provider to hand out a CachingLoggerFactory; any other factory makes
     * construction fail with ClassCastException.
     */
    @JvmField
    val logger: Logger = (LoggerFactoryProvider.getLoggerFactory() as CachingLoggerFactory).getLogger(OrigoEventReporter::class.java.simpleName)
    /**
     * versionName and versionCode stay null when the package lookup fails, and later readers must
     * allow for that.
     */
    @JvmField
    var versionName: String? = null
    @JvmField
    var versionCode: String? = null
    lateinit var reporter: EventTracker

    init {
        SecurePrefs()
        val pm = context.packageManager
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            versionName = pi.versionName
            // The Int versionCode is kept as its decimal text, so it is sent as a string rather
            // than a number.
            versionCode = pi.versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is only logged at debug level and construction goes on with null
            // version fields.
            logger.debug(TAG, cipherString(true, ""))
        }
        try {
            val config = TrackerConfig(context, appId, cipherString(false, ""), accessToken)
            // Each tracker error creates a new ErrorLogger bound to this reporter and passes the
            // error to it.
            config.errorCallback = { ErrorLogger(this).invoke(it) }
            reporter = config.getTracker()
        } catch (e: MelEventTrackException) {
            // Only the original message is carried into the new exception, joined after a decoded
            // prefix.
            throw MelEventTrackException(cipherString(false, "") + e.message)
        }
    }

    /**
     * Builds one property map from the stored UUID, app id, key, version code, optional version
     * name and endpoint identifier, then sends it. The properties are still sent when the LorvoTor
     * calls fail. If getOrCreateLorvoTor throws, no identifier is added. If only refreshState
     * throws, the identifier is already in the map.
     */
    fun reportDeviceInfo() {
        val params = HashMap<String, Any?>()
        params[cipherString(true, "")] = SecurePrefs.getOrCreateUuid(context)
        params[cipherString(false, "")] = appId
        params[cipherString(true, null)] = appKey
        params[cipherString(false, "")] = versionCode
        // The version name is added only when it is neither null nor empty.
        if (!versionName.isNullOrEmpty()) {
            params[cipherString(false, "")] = getVersionName()
        }
        try {
            params[cipherString(true, "")] = LorvoTorManager.getInstance().getOrCreateLorvoTor().endpointInfo.identifier
            LorvoTorManager.getInstance()
            (LorvoTorManager.getInstance().lorvoTorImpl as OrigoLorvoTorImpl).refreshState()
            LorvoTorManager.getInstance()
        } catch (e: OrigoLorvoTorException) {
            logger.error(e.causeMessage)
        }

        try {
            // Send failures are printed and not rethrown, so callers never learn that the
            // properties were lost.
            reporter.sendProperties(params)
        } catch (e: MelEventTrackException) {
            e.printStackTrace()
        }

    }

    /**
     * With a null tag the tracker still receives an empty property map.
     */
    fun sendTag(tag: String?) {
        val params = HashMap<String, Any?>()
        if (tag != null) {
            // Locale.US keeps the uppercasing the same on every device locale; under a Turkish
            // locale, for example, "i" would become a dotted capital I.
            params[nameString(AndroidCharacter.getMirror('0').code + 79)] = tag.uppercase(Locale.US)
        }

        try {
            reporter.sendProperties(params)
        } catch (e: MelEventTrackException) {
            logger.error(nameString(127 - TextUtils.indexOf("", "")) + e.message)
        }

    }

    /**
     * Writes straight into event.params, so the caller's map keeps every value added here. Errors
     * from the tracker are printed, not rethrown.
     */
    fun sendEvent(event: MelEvent) {
        val params = event.params
        // The cast needs the manager's implementation to be OrigoLorvoTorImpl; any other type
        // throws ClassCastException before anything is tracked.
        val impl: OrigoLorvoTorImpl = LorvoTorManager.getInstance().lorvoTorImpl as OrigoLorvoTorImpl
        params[cipherString(false, "")] = impl.isAppInForeground()
        // Personalization error events are sent without the value read from SecurePrefs.
        if (event !is PersonalizationErrorEvent) {
            params[cipherString(false, "")] = SecurePrefs.readValue(context)
        }
        val rootedKey = nameString(127 - (ViewConfiguration.getPressedStateDuration() shr 16))
        val tags = Build.TAGS
        val testKeys = tags != null && tags.contains(nameString(127 - (ViewConfiguration.getTouchSlop() shr 8)))
        // The three checks are joined with short-circuit ||. A match in Build.TAGS skips both file
        // checks, and isRooted runs only when the first two are false.
        val su = testKeys || try {
            File(nameString((ViewConfiguration.getDoubleTapTimeout() shr 16) + 127)).exists()
        } catch (e: Exception) {
            false
        } || isRooted()
        params[rootedKey] = su
        logger.debug(cipherString(true, ""), event.eventType, params)

        try {
            reporter.track(event.eventType.name, params as HashMap<String, Any>)
        } catch (e: MelEventTrackException) {
            e.printStackTrace()
        }

    }

    /**
     * The network flag is true only when the connectivity service exists and reports an active,
     * connected network; a missing service or no active network both give false.
     */
    override fun sendEventWithNetwork(event: MelEvent) {
        val params = event.params
        var isNetwork = true
        val networkKey = cipherString(true, "")
        val cm = context.getSystemService(cipherString(false, "")) as ConnectivityManager?

        if (cm == null) {
            isNetwork = false
        } else {
            val activeNetwork = cm.activeNetworkInfo
            if (null == activeNetwork || !activeNetwork.isConnected) {
                isNetwork = false
            }
        }

        params[networkKey] = isNetwork
        // sendEvent adds its own keys into the same params map after the network flag has been
        // set.
        sendEvent(event)
    }

    fun sendStatistic(type: StatisticsMelEvent.EventType) {
        try {
            // The timestamp is stored under the enum constant's name, so renaming a constant
            // changes the stored key.
            reporter.saveTimestamp(type.name)
        } catch (e: MelEventTrackException) {
            e.printStackTrace()
        }

    }

    fun getVersionName(): String? {
        return versionName
    }

    /**
     * All fields here are static and shared by every reporter. Kotlin runs companion initializers
     * in the order they appear. The field defaults are therefore set first, then the init block
     * fills the tables, and only then are TAG and rootMarkerPaths computed. Placing the init block
     * above the fields would let the defaults overwrite the tables, and moving rootMarkerPaths
     * above it would decode with empty tables.
     */
    companion object {
        @JvmField
        var stateIndex: Int = 1
        @JvmField
        var stateF: Int = 0

        @JvmField
        var hashKey: Int = 0
        @JvmField
        var ready: Boolean = false
        @JvmField
        var keyBytes: ByteArray? = null
        @JvmField
        var charTable: CharArray? = null
        @JvmField
        var useCharTable: Boolean = false
        @JvmField
        var fallbackTable: CharArray? = null

        init {
            initKeys()

            initTables()

        }

        @JvmField
        val TAG: String = OrigoEventReporter::class.java.simpleName

        /**
         * Built once when the class loads; isRooted joins each entry with a common suffix.
         */
        @JvmField
        val rootMarkerPaths: Array<String> = arrayOf(
            nameString(TextUtils.indexOf("", "") + 127),
            nameString(TextUtils.indexOf("", "", 0, 0) + 127),
            cipherString(true, ""),
            nameString(127 - (ViewConfiguration.getJumpTapTimeout() shr 16)),
            cipherString(false, ""),
            nameString(View.combineMeasuredStates(0, 0) + 127),
            cipherString(false, ""),
            cipherString(true, "")
        )

        /**
         * Returns true at the first path whose file exists, and false when none exist, including
         * when the array is empty.
         */
        @JvmStatic
        fun isRooted(): Boolean {
            val suffix = nameString(126 - ImageFormat.getBitsPerPixel(0))
            val paths = rootMarkerPaths
            for (path in paths) {
                if (File(path + suffix).exists()) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun initKeys() {
            // initKeys sets keyBytes, which decodeChars walks and whose size decryptStrings uses
            // to build one method name.
            keyBytes = byteArrayOf()
        }

        @JvmStatic
        fun initTables() {
            // Sets the tables, hash key and flags that decryptName and decryptStrings read;
            // useCharTable decides whether decryptName returns a result at all.
            charTable = charArrayOf()
            hashKey = -1833118080
            ready = true
            fallbackTable = charArrayOf()
            useCharTable = true
        }

        /**
         * Each decoder writes its result into a one-slot array. Interning makes repeated decodes
         * of the same key return one shared instance.
         */
        private fun nameString(offset: Int): String {
            val out = arrayOfNulls<Any>(1)
            decryptName(offset, "", out)
            return (out[0] as String).intern()
        }

        private fun cipherString(reverse: Boolean, data: String?): String {
            val out = arrayOfNulls<Any>(1)
            decryptStrings(reverse, data, intArrayOf(), out)
            return (out[0] as String).intern()
        }

        /**
         * Unlike the other two helpers, the method name is returned without interning.
         */
        private fun methodName(offset: Byte, lengthSeed: Int, seed: Int): String {
            val out = arrayOfNulls<Any>(1)
            decodeChars(offset, lengthSeed, seed, out)
            return out[0] as String
        }

        // Looks up a static method once, caches it under the key and invokes it, unwrapping the cause of failures
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                @Suppress("UNCHECKED_CAST")
                val cache = ResourceLoader.methodCache as HashMap<Any?, Any?>
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes a string read backwards through the fallback table
        @JvmStatic
        fun decryptName(offset: Int, data: String, out: Array<Any?>) {
            if (data.isEmpty()) { out[0] = ""; return } // blank table: nothing decoded
            val bytes = data.toByteArray(charset(""))
            val pair2 = Pair2()
            var table = fallbackTable
            // Each table char is mapped through a cached static Int method. The mapped copy is
            // used only for this call, and fallbackTable itself is never changed.
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    decoded[i] = invokeCached(947494422, {
                        val cls = ResourceLoader.loadClass(
                            android.os.Process.getGidForName("") + 87,
                            18 - TextUtils.getCapsMode("", 0, 0),
                            (48 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>
                        cls.getMethod(methodName(0, 0, 0x10), Int::class.javaPrimitiveType)
                    }, table[i].code) as Char
                }
                table = decoded
            }
            // The per-call key is computed from hashKey by another cached static method.
            val key = invokeCached(-1596037560, {
                val uptime = SystemClock.uptimeMillis()
                val packed = ExpandableListView.getPackedPositionForGroup(0)
                val cls = ResourceLoader.loadClass(
                    (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 1025,
                    View.MeasureSpec.getMode(0) + 20,
                    ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 4204).toChar()
                ) as Class<*>
                cls.getMethod(methodName(0, 0, 0x11), Int::class.javaPrimitiveType)
            }, hashKey) as Int
            if (useCharTable) {
                pair2.first = bytes.size
                val chars = CharArray(pair2.first)
                pair2.second = 0
                while (pair2.second < pair2.first) {
                    val index = pair2.second
                    // Bytes are read from the end: for three bytes, output index 0 uses bytes[2].
                    // Each byte plus offset picks a table slot, and the key is subtracted from
                    // that char's code.
                    chars[index] = (table!![bytes[pair2.first - 1 - index] + offset].code - key).toChar()
                    // The loop counter pair2.second is never advanced here; the loop can end only
                    // because the invoked method, which gets pair2 twice, changes it.
                    invokeCached(1832922137, {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ResourceLoader.loadClass(
                            (android.os.Process.myPid() shr 22) + 713,
                            18 - ExpandableListView.getPackedPositionChild(0L),
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 17963).toChar()
                        ) as Class<*>
                        cls.getMethod(methodName(0, 0, 0xf), Any::class.java, Any::class.java)
                    }, pair2, pair2)
                }
                out[0] = String(chars)
                return
            }
            // Only the char table path yields a result
            if (!ready) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        // Decodes a slice of the char table, optionally mixed with the data bytes, rotated, reversed and shifted
        @JvmStatic
        fun decryptStrings(reverse: Boolean, data: String?, params: IntArray, out: Array<Any?>) {
            if (params.isEmpty()) { out[0] = ""; return } // blank table: nothing decoded
            val bytes = data?.toByteArray(charset(""))
            val header = Header()
            // params holds, in order, the start index, the length, the shift and the rotation. The
            // table must contain at least start plus length chars.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    decoded[i] = invokeCached(1383571807, {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ResourceLoader.loadClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 421,
                            Color.red(0) + 19,
                            (Gravity.getAbsoluteGravity(0, 0) + 59241).toChar()
                        ) as Class<*>
                        cls.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                    }, table[i].code) as Char
                }
                table = decoded
            }
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            // When data is given, each char is combined with the previous output char, starting
            // from code 0. One of two cached two-int methods is chosen by whether the data byte at
            // that index equals 1.
            if (bytes != null) {
                val mixed = CharArray(length)
                header.length = 0
                var previous = '\u0000'
                while (header.length < length) {
                    val index = header.length
                    if (bytes[index].toInt() == 1) {
                        mixed[index] = invokeCached(140772692, {
                            val cls = ResourceLoader.loadClass(
                                104 - View.getDefaultSize(0, 0),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 19,
                                (KeyEvent.getMaxKeyCode() shr 16).toChar()
                            ) as Class<*>
                            // The name of this method is derived from the length of keyBytes, so
                            // changing the key bytes changes which method is looked up.
                            val size = keyBytes!!.size.toByte()
                            cls.getMethod(methodName((size - 4).toByte(), 0, size.toInt()), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        }, chars[index].code, previous.code) as Char
                    } else {
                        mixed[index] = invokeCached(-1188699739, {
                            val cls = ResourceLoader.loadClass(
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 211,
                                25 - Gravity.getAbsoluteGravity(0, 0),
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 39765).toChar()
                            ) as Class<*>
                            cls.getMethod(methodName(0, 0, 6), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        }, chars[index].code, previous.code) as Char
                    }
                    previous = mixed[header.length]
                    // As in decryptName, the loop counter header.length advances only through this
                    // invoked method.
                    invokeCached(33837334, {
                        val elapsed = SystemClock.elapsedRealtime()
                        val uptime = SystemClock.uptimeMillis()
                        val cls = ResourceLoader.loadClass(
                            160 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            KeyEvent.getDeadChar(0, 0) + 26,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar()
                        ) as Class<*>
                        cls.getMethod(methodName(0, 0, 5), Any::class.java, Any::class.java)
                    }, header, header)
                }
                chars = mixed
            }
            // The first rotation chars are copied to the tail, and then length/rotation chars
            // starting at index rotation are copied to the front.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - rotation, rotation)
                System.arraycopy(copy, rotation, chars, 0, length / rotation)
            }
            // Reversal uses header.length as its counter too, so it runs after the mixing loop has
            // finished with it.
            if (reverse) {
                val reversed = CharArray(length)
                header.length = 0
                while (header.length < length) {
                    reversed[header.length] = chars[length - header.length - 1]
                    header.length++
                }
                chars = reversed
            }
            if (shift > 0) {
                header.length = 0
                while (header.length < length) {
                    // The shift is subtracted from every char code, after the rotation and the
                    // reversal.
                    chars[header.length] = chars[header.length] - params[2]
                    header.length++
                }
            }
            out[0] = String(chars)
        }

        // Builds a method name from the key bytes
        @JvmStatic
        fun decodeChars(offset: Byte, lengthSeed: Int, seed: Int, out: Array<Any?>) {
            val size = 1 - lengthSeed * 3
            val key = keyBytes
            var index = 3 - offset * 4
            var value = seed + 98
            val result = ByteArray(size)
            val last = size - 1
            var i = 0
            if (key == null) {
                // Without key bytes, the first value is negated and offset by the last index.
                value = last + -value
            }
            while (true) {
                result[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes the char with the same low eight bits
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                i++
                value += -key!![index]
            }
        }
    }

}
