/*
 * Runs once to report a move to the background. It reads two flags from ForegroundTracker. When
 * the tracker has resumed and is in the background, it clears hasResumed, logs a debug line with
 * the tag and calls the listener's onBackgroundState. When the flags don't match, it only logs a
 * different debug line. Each log text comes from ForegroundTracker's decoders, which fill a
 * one-element out array that is read and interned before logging.
 */
package app.foreground

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

class BackgroundStateTask constructor(monitor: ForegroundTracker, tag: String) : Runnable {
    val monitor: ForegroundTracker
    val tag: String

    init {
        this.monitor = monitor
        this.tag = tag
    }

    override fun run() {
        // Both flags must hold. Clearing hasResumed first means a second run before the next
        // resume takes the else branch, so the listener is notified at most once per resume.
        if (monitor.hasResumed && monitor.inBackground) {
            monitor.hasResumed = false
            val logger = monitor.logger
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val minVolume = AudioTrack.getMinVolume()
            val message = arrayOfNulls<Any>(1)
            ForegroundTracker.decodeBytes(
                (57 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toByte(),
                18 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                "",
                message
            )
            logger.debug((message[0] as String).intern(), tag)
            // An Exception from the listener is logged as an error and not rethrown, so run()
            // returns normally either way.
            try {
                monitor.listener.onBackgroundState()
            } catch (e: Exception) {
                val logger2 = monitor.logger
                val errorMessage = arrayOfNulls<Any>(1)
                ForegroundTracker.decodeBytes(
                    (93 - TextUtils.getOffsetBefore("", 0)).toByte(),
                    31 - KeyEvent.getModifierMetaStateMask().toByte(),
                    "",
                    errorMessage
                )
                logger2.error((errorMessage[0] as String).intern(), e)
            }
        } else {
            // Changes no state here, only logs with the tag.
            val logger = monitor.logger
            val message = arrayOfNulls<Any>(1)
            ForegroundTracker.decodeString(
                (3072 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                "",
                "",
                1488575450 - View.MeasureSpec.getSize(0),
                message
            )
            logger.debug((message[0] as String).intern(), tag)
        }
    }
}
