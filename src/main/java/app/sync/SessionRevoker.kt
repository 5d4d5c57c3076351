/*
 * Handles a revoked key for the session. invoke first reads a boolean flag from EncryptedPrefs and
 * stops unless it is set. It then records a revocation event, deletes eight preference entries and
 * stops the location handle. Next it removes one entry from the session's fetcher, and finally
 * calls onFetchCompleted and the listener's onRevoke. Every key and name is produced at runtime by
 * decodeString, decodeChunk or the session's decode helpers, which return their strings through a
 * one-element holder array. decodeString resolves its transform methods reflectively and caches
 * them in ResourceLoader.methodCache.
 */
package app.sync

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.d.cipher.Counter
import app.reflect.ResourceLoader
import app.keyevents.IpKeyRevokedEvent
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method

/* Coroutine run on revocation: reports the event, processes the stored entries, stops location handling and notifies the listener. */
class SessionRevoker(val session: OrigoSyncService) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is not used, and nothing here suspends, so all steps run in order before
     * the call returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val quartSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val checkChar = (ViewConfiguration.getTouchSlop() shr 8).toChar()
        val minVolume = AudioTrack.getMinVolume()
        // decodeString returns nothing and writes its string into slot 0 of this holder.
        val checkOut = arrayOfNulls<Any>(1)
        // Each argument comes from a sign test or shift applied to a platform call on constant
        // inputs, not from a literal.
        decodeString(
            (if (quartSeconds > 0.0) 1 else if (quartSeconds == 0.0) 0 else -1) + 16,
            checkChar,
            if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
            checkOut
        )
        // When the stored flag is false, the revocation is ignored entirely: no event is recorded
        // and no state is cleared.
        if (!com.selbevia.origo.api.sds.internal.EncryptedPrefs.getBoolean((checkOut[0] as String).intern())) {
            return
        }

        // The tracker may be null, in which case the event is dropped and the remaining steps
        // still run.
        com.selbevia.origo.api.LorvoTorManager.getInstance().statisticsTracker?.record(IpKeyRevokedEvent())

        // All eight keys are collected first and deleted afterwards, and each decode call gets a
        // fresh holder so each slot reads only its own call's result.
        val keys = arrayOfNulls<String>(8)
        val pointLength = PointF.length(0.0f, 0.0f)
        var out = arrayOfNulls<Any>(1)
        OrigoSyncService.decodeInts(intArrayOf(), (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 16, out)
        keys[0] = (out[0] as String).intern()
        out = arrayOfNulls(1)
        // compareTo on a clock reading yields only -1, 0 or 1, so this argument varies within that
        // small range around the constant.
        OrigoSyncService.decodeText("", 55104 - SystemClock.elapsedRealtimeNanos().compareTo(0L), out)
        keys[1] = (out[0] as String).intern()
        out = arrayOfNulls(1)
        OrigoSyncService.decodeInts(intArrayOf(), 16 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), out)
        keys[2] = (out[0] as String).intern()
        out = arrayOfNulls(1)
        OrigoSyncService.decodeInts(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 16, out)
        keys[3] = (out[0] as String).intern()
        out = arrayOfNulls(1)
        OrigoSyncService.decodeInts(intArrayOf(), 16 - View.resolveSizeAndState(0, 0, 0), out)
        keys[4] = (out[0] as String).intern()
        out = arrayOfNulls(1)
        OrigoSyncService.decodeText("", SystemClock.currentThreadTimeMillis().compareTo(-1L) + 16410, out)
        keys[5] = (out[0] as String).intern()
        out = arrayOfNulls(1)
        OrigoSyncService.decodeInts(intArrayOf(), View.resolveSize(0, 0) + 16, out)
        keys[6] = (out[0] as String).intern()
        out = arrayOfNulls(1)
        OrigoSyncService.decodeInts(intArrayOf(), TextUtils.lastIndexOf("", '0', 0, 0) + 17, out)
        keys[7] = (out[0] as String).intern()

        // Removal starts only after all eight keys decode, so a throwing decode leaves every entry
        // in place.
        for (key in keys.asList()) {
            com.selbevia.origo.api.sds.internal.EncryptedPrefs.remove(key as String)
        }

        // Each link in this chain may be null, and if one is, stopping location handling is
        // skipped without error.
        com.selbevia.origo.api.LorvoTorManager.getInstance().getLorvoTor()?.getOrigoLocationHandle()?.stop()
        val fetcher = session.fetcher
        val nameOut = arrayOfNulls<Any>(1)
        decodeString(16 - Color.red(0), (Color.green(0) + 13857).toChar(), 15 - MotionEvent.axisFromString(""), nameOut)
        val name = (nameOut[0] as String).intern()
        fetcher.remove(name)

        // This runs after the fetcher entry is removed and before onRevoke, so the listener is
        // told of the revocation only once prefs and fetcher are already cleared.
        session.onFetchCompleted()

        val listener = session.listener

        listener.onRevoke()

    }

    /**
     * Shared by all instances: the table, key bytes and seed that the decode helpers read.
     */
    companion object {
        /**
         * Source of the running differences in decodeChunk, set by initKeyBytes when the companion
         * is initialized.
         */
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * decodeString reads this at offset + index, so offset + length must not exceed its size.
         */
        @JvmField
        var encodedChars: CharArray = charArrayOf()

        /**
         * Passed unchanged as the seed argument to the second transform for every character.
         */
        @JvmField
        var seedValue: Long = -1003922844431274011L

        /**
         * Runs once on first use of the class, before any decode call can read keyBytes.
         */
        init {
            initKeyBytes()
        }

        /* Decodes a string from encodedChars, transforming each char through reflectively loaded methods. */
        @JvmStatic
        fun decodeString(length: Int, key: Char, offset: Int, resultHolder: Array<Any?>) {
            // Its table is blank in the tree: it yields an opaque token made from its own arguments (a setting's key).
            if (encodedChars.isEmpty()) { resultHolder[0] = "r" + length + "." + key.code + "." + offset; return }
            // The loop index lives in a Counter and only the reflective call below moves it; if
            // that call left count unchanged, the loop would not end.
            val counter = Counter()
            // Holds the transformed Long for each position until the second pass narrows it to a
            // char; a negative length throws here.
            val destArray = LongArray(length)
            counter.count = 0

            while (counter.count < length) {
                val index = counter.count
                // Reading past the table throws ArrayIndexOutOfBoundsException.
                val characterCode = encodedChars[offset + index]
                val cache = ResourceLoader.methodCache
                val value = try {
                    // Method handles are cached under fixed int keys, so the class load and name
                    // lookup happen only on the first call.
                    var method = cache.get(-1596305679)
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val target = ResourceLoader.loadClass(
                            TextUtils.lastIndexOf("", '0') + 1027,
                            TextUtils.indexOf("", '0') + 21,
                            (4205 - uptime.compareTo(0L)).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        // decodeChunk supplies the method name, and selector bytes 0, 1 and 2 pick
                        // the names for the three transforms used here.
                        decodeChunk(0.toByte(), 0, 0, nameHolder)
                        method = target.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-1596305679, method)
                    }
                    (method as Method).invoke(null, characterCode.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps errors thrown by the target in InvocationTargetException,
                    // so the cause is rethrown to keep the original exception type; an error with
                    // no cause is rethrown as is.
                    throw e.cause ?: e
                }

                // The same index as a Long, read before the counter advances.
                val position = counter.count.toLong()
                val seed = seedValue
                val encryptedValue = try {
                    var method = cache.get(-748119529)
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 713,
                            19 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (ExpandableListView.getPackedPositionChild(0L) + 17965).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeChunk(2.toByte(), 0, 0, nameHolder)
                        val longType = Long::class.javaPrimitiveType
                        method = target.getMethod(
                            nameHolder[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-748119529, method)
                    }
                    (method as Method).invoke(null, value, position, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                destArray[index] = encryptedValue

                // Advances the counter.
                try {
                    var method = cache.get(-651387255)
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            View.MeasureSpec.getMode(0) + 86,
                            17 - TextUtils.lastIndexOf("", '0', 0),
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeChunk(1.toByte(), 0, 0, nameHolder)
                        method = target.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache.put(-651387255, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The second pass narrows each Long to Int and then to Char, keeping the low 16 bits;
            // for example, 65601 becomes 65601 - 65536 = 65.
            val resultChars = CharArray(length)
            counter.count = 0
            while (counter.count < length) {
                val index = counter.count
                resultChars[index] = destArray[index].toInt().toChar()
                // Advances the counter.
                try {
                    val cache = ResourceLoader.methodCache
                    // This shares the first pass's cache key, so the lookup below is normally
                    // skipped because the first pass already stored the Method.
                    var method = cache.get(-651387255)
                    if (method == null) {
                        val target = ResourceLoader.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 86,
                            TextUtils.lastIndexOf("", '0') + 19,
                            TextUtils.indexOf("", "").toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeChunk(1.toByte(), 0, 0, nameHolder)
                        method = target.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache.put(-651387255, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Reached only after both passes; with length 0 both loops are skipped and an empty
            // string is stored.
            resultHolder[0] = String(resultChars)
        }

        /* Builds a short string from keyBytes as running differences starting at deltaByte * 2 + 106. */
        @JvmStatic
        fun decodeChunk(deltaByte: Byte, offsetParam: Int, stepIndex: Int, resultHolder: Array<Any?>) {
            // cursor is incremented before each key read, so the first key byte used is at index 4
            // - stepIndex * 4.
            var cursor = 3 - stepIndex * 4
            val key = keyBytes
            // The output is always an odd byte count; every call in this file passes offsetParam
            // 0, giving one byte, deltaByte * 2 + 106, and keyBytes is never read (deltaByte 2
            // gives 110).
            val resultLength = offsetParam * 2 + 1
            var prevValue = deltaByte * 2 + 106
            val resultArray = ByteArray(resultLength)
            val resultIndex = resultLength - 1
            // With no key table, the first value is negated and shifted by resultIndex instead.
            if (key == null) {
                prevValue = -prevValue + resultIndex
            }
            var writePos = 0

            while (true) {
                // Truncation to Byte keeps only the low 8 bits of the running value.
                resultArray[writePos] = prevValue.toByte()
                cursor++
                if (writePos == resultIndex) {
                    // The hibyte constructor maps each byte to a char whose high byte is 0, so
                    // negative bytes become chars 128 to 255.
                    resultHolder[0] = java.lang.String(resultArray, 0).toString()
                    return
                }
                // Each next value subtracts the key byte at cursor from the previous one; for
                // example, 106 followed by key byte 3 gives 103.
                prevValue = -key!![cursor] + prevValue
                writePos++
            }
        }

        @JvmStatic
        fun initKeyBytes() {
            // Assigns a non-null array, so decodeChunk does not take its null-key branch.
            keyBytes = (byteArrayOf())
        }

    }

}
