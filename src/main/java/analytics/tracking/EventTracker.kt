/*
 * Records analytics events and keeps event properties and per-event timestamps in SecurePrefs.
 * EventTracker builds a MelSyncController when constructed and starts its sync, then hands each
 * named event to that controller as a coroutine. sendProperties merges new properties into a JSON
 * object stored in SecurePrefs, and saveTimestamp stores the current wall-clock time under a key
 * built from the event name. Every method first updates the shared counters in the companion
 * object and in MelSyncController or SecurePrefs.PrefsSyncManager, and the parity of those values
 * picks the branch that runs.
 */
package analytics.tracking

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.analytics.events.MelSyncController
import app.crypto2.SecurePrefs
import com.selbevia.origo.analytics.error.MelEventTrackException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import status.ErrorStatus
import util.StringChecks
import kotlin.math.sign

/**
 * Subclass of TrackingBase whose work goes through the single MelSyncController held in
 * dispatcher; the optional callback goes to that controller, not to this class.
 */
class EventTracker(context: Context, config: TrackerConfig, callback: ((ErrorStatus) -> Unit)?) :
    TrackingBase() {
    @JvmField
    val dispatcher: MelSyncController = MelSyncController(context, config, callback, Dispatchers.IO)

    companion object {
        // Counters updated on every call; their parity decides which branch is taken
        @JvmField
        var stateIndex: Int = 0
        // Set from values reduced modulo 128, so it stays in 0..127 while those values are
        // non-negative.
        @JvmField
        var stateCounter: Int = 1
    }

    /**
     * With stateIndex = 0: stateB = 0, stateC = 9, stateE = 0 + 9 = 9, so stateCounter becomes 9
     * and stateD is 81; then stateG = 97, which is odd, so construction finishes without entering
     * the inner branch.
     */
    init {
        val stateA = stateIndex
        val stateB = stateA and 9
        val stateC = (stateA xor 9) or stateB
        val stateE = (stateB and stateC) + (stateC or stateB)
        stateCounter = stateE % 128
        val stateD = if (stateE % 2 == 0) 10 else 81
        // Sync is started before either branch runs, so it has already started whichever branch
        // follows.
        dispatcher.startSync()
        if (stateD == 81) {
            val stateF = stateIndex
            val stateG = (stateF xor 97) + ((stateF and 97) shl 1)
            stateCounter = stateG % 128
            if (stateG % 2 == 0) {
                try {
                    throw NullPointerException()
                } catch (e: Throwable) {
                    throw e
                }
            }
        } else {
            try {
                throw NullPointerException()
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    /**
     * Blank names raise MelEventTrackException; other names are queued and the method returns
     * without waiting for the event to be tracked.
     */
    @Throws(MelEventTrackException::class)
    override fun dispatch(eventName: String, properties: HashMap<String, Any>?, isStateful: Boolean) {
        var i = stateIndex
        // The bit arithmetic equals i + 23; from i = 0 it gives 48 - 24 - 1 = 23, so stateCounter
        // becomes 23.
        val stateG = ((i or 24) shl 1) - (i xor 24) - 1
        stateCounter = stateG % 128
        val stateH = stateG % 2
        val stateI = MelSyncController.opBase + 9
        MelSyncController.opCounter = stateI % 128
        val stateJ = stateI % 2
        // Only a name that StringChecks does not treat as blank reaches the controller; everything
        // below this block handles the blank case.
        if (!StringChecks.isBlank(eventName)) {
            // trackEvent runs inside a coroutine launched on dispatcher, so its failures do not
            // reach this method's caller.
            dispatcher.launch {
                dispatcher.trackEvent(eventName, properties, isStateful)
            }
            val stateN = MelSyncController.opCounter + 45
            MelSyncController.opBase = stateN % 128
            val stateK = stateN % 2
            i = stateCounter
            // Equals i + 77, so stateIndex takes (stateCounter + 77) % 128.
            val stateL = (i xor 77) + ((i and 77) shl 1)
            stateIndex = stateL % 128
            if ((if (stateL % 2 != 0) 61 else 52) != 52) {
                try {
                    val stateM = 10 / 0
                    return
                } catch (mel: Throwable) {
                    throw mel
                }
            }
            return
        }
        // The exception message comes from decryptChunk, with its three arguments derived from
        // ViewConfiguration and SystemClock values; messageOut is filled by that call and read at
        // index 0.
        val length = 37 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val key = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
        val offset = SystemClock.elapsedRealtimeNanos().sign + 123
        val messageOut = arrayOfNulls<Any>(1)
        MelSyncController.decryptChunk(length, key, offset, messageOut)
        throw MelEventTrackException((messageOut[0] as String).intern())
    }

    /**
     * The incoming map overrides the stored JSON key by key, and the merged result is written
     * back; any failure surfaces as MelEventTrackException.
     */
    fun sendProperties(properties: HashMap<*, *>) {
        val stateA = stateIndex
        val stateB = stateA xor 101
        val stateC = -(-((stateA and 101) shl 1))
        // Adds a ^ 101 and twice a & 101, which equals a + 101, so stateIndex = 0 gives
        // stateCounter = 101.
        val stateD = (stateB xor stateC) + ((stateC and stateB) shl 1)
        stateCounter = stateD % 128
        val stateE = stateD % 2
        try {
            val keyOut = arrayOfNulls<Any>(1)
            MelSyncController.decryptChunk(
                View.MeasureSpec.getSize(0) + 16,
                Color.green(0).toChar(),
                ImageFormat.getBitsPerPixel(0) + 1,
                keyOut
            )
            val decryptionKey = (keyOut[0] as String).intern()
            val defaultOut = arrayOfNulls<Any>(1)
            MelSyncController.decryptBlock("", 2 - TextUtils.getTrimmedLength(""), defaultOut)
            // Reads the stored JSON under a key from decryptChunk, with a decryptBlock string as
            // the default when nothing is stored; !! turns a null result into a
            // NullPointerException.
            val existingJsonString = SecurePrefs.PrefsSyncManager.getString(
                decryptionKey,
                (defaultOut[0] as String).intern()
            )!!

            val existingJson = JSONObject(existingJsonString)
            val newJson = JSONObject(properties as Map<*, *>)
            val keys = newJson.keys()
            // JSONObject.put replaces the value of a key already present, so on a clash the new
            // property wins and other stored keys stay.
            while (keys.hasNext()) {
                val stateF = MelSyncController.opCounter + 21
                MelSyncController.opBase = stateF % 128
                if (stateF % 2 == 0) {
                    keys.next()
                    throw NullPointerException()
                }
                val next: Any? = keys.next()
                // This NullPointerException is caught by the handler below, which throws its own
                // message in place of the one built here.
                if (next == null) {
                    val nullKeyOut = arrayOfNulls<Any>(1)
                    MelSyncController.decryptBlock("", TextUtils.indexOf("", "", 0) + 50, nullKeyOut)
                    throw NullPointerException((nullKeyOut[0] as String).intern())
                }
                val key = next as String
                existingJson.put(key, newJson[key])
            }

            val prefOut = arrayOfNulls<Any>(1)
            MelSyncController.decryptChunk(
                ExpandableListView.getPackedPositionForChild(0, 0).sign + 17,
                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                ViewConfiguration.getWindowTouchSlop() shr 8,
                prefOut
            )
            val pref = (prefOut[0] as String).intern()
            // The merged JSON goes back as a string under a key from another decryptChunk call.
            SecurePrefs.PrefsSyncManager.putString(pref, existingJson.toString())
        } catch (e: NullPointerException) {
            val complexToFloat = TypedValue.complexToFloat(0)
            val floatSign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
            val messageOut = arrayOfNulls<Any>(1)
            MelSyncController.decryptBlock("", 56 - floatSign, messageOut)
            throw MelEventTrackException((messageOut[0] as String).intern())
        } catch (e: Exception) {
            throw MelEventTrackException(e.message)
        }
        val stateF = MelSyncController.opCounter + 59
        MelSyncController.opBase = stateF % 128
        if (stateF % 2 != 0) {
            val stateG = stateCounter
            val stateH = stateG and 15
            val stateI = (stateG xor 15) or stateH
            val stateJ = ((stateH or stateI) shl 1) - (stateI xor stateH)
            stateIndex = stateJ % 128
            if (stateJ % 2 == 0) {
                return
            }
        }
        try {
            throw NullPointerException()
        } catch (mel: Throwable) {
            throw mel
        }
    }

    /**
     * Stores System.currentTimeMillis() under the event name prefixed with a decryptBlock string;
     * a blank name raises MelEventTrackException.
     */
    fun saveTimestamp(eventName: String) {
        val stateH = stateCounter
        val stateI = stateH and 71
        // (h ^ 71) + 2·(h & 71) equals h + 71, so stateCounter = 0 gives stateIndex = 71.
        val stateJ = ((stateH or 71) and stateI.inv()) + (stateI shl 1)
        stateIndex = stateJ % 128
        val stateK = stateJ % 2
        val stateL = MelSyncController.opBase + 7
        MelSyncController.opCounter = stateL % 128
        val stateM = if (stateL % 2 != 0) 77 else 86
        if (stateM == 86) {
            if (!StringChecks.isBlank(eventName)) {
                val currentLong = System.currentTimeMillis()
                val prefixOut = arrayOfNulls<Any>(1)
                MelSyncController.decryptBlock("", Color.alpha(0) + 16, prefixOut)
                // One key per event name, so saving the same name again overwrites its earlier
                // timestamp.
                val ts = (prefixOut[0] as String).intern() + eventName
                val stateN = SecurePrefs.PrefsSyncManager.callCounter + 57
                SecurePrefs.PrefsSyncManager.callIndex = stateN % 128
                val stateO = if (stateN % 2 != 0) 77 else 57
                SecurePrefs.getInstance()
                // apply() queues the write and returns without waiting for it to reach storage;
                // getInstance is called before the editor is fetched.
                SecurePrefs.getEditor().putLong(ts, currentLong).apply()
                if (stateO == 77) {
                    val stateP = SecurePrefs.PrefsSyncManager.callIndex + 75
                    SecurePrefs.PrefsSyncManager.callCounter = stateP % 128
                    if (stateP % 2 == 0) {
                        val stateQ = MelSyncController.opBase + 87
                        MelSyncController.opCounter = stateQ % 128
                        val stateR = stateQ % 2
                        val stateS = stateCounter + 75 - 1 - 1
                        stateIndex = stateS % 128
                        val stateT = stateS % 2
                        return
                    }
                    try {
                        throw NullPointerException()
                    } catch (mel: Throwable) {
                        throw mel
                    }
                } else {
                    try {
                        throw NullPointerException()
                    } catch (mel: Throwable) {
                        throw mel
                    }
                }
            } else {
                // Blank name: no timestamp is written, and the message comes from decryptChunk
                // with thread-priority, TextUtils and ViewConfiguration derived arguments.
                val messageOut = arrayOfNulls<Any>(1)
                MelSyncController.decryptChunk(
                    41 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 14920).toChar(),
                    83 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    messageOut
                )
                throw MelEventTrackException((messageOut[0] as String).intern())
            }
        } else {
            StringChecks.isBlank(eventName)
            try {
                throw NullPointerException()
            } catch (mel: Throwable) {
                throw mel
            }
        }
    }
}
