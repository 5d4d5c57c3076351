/*
 * Measures how long intent-based actions take and reports each measurement to a timing reporter on
 * the key service. sendIntent stores a start time and a formatted date in two intent extras and
 * also keeps both in fields. dispatch reads these values back from the intent and falls back to
 * the fields when they are missing, while cancelAction uses only the fields. Every path ends in
 * logTiming, which reports only when the API is initialized and its service is an
 * ExtendedLorvoTor.
 */
package app.logging

import android.content.Intent
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import java.text.SimpleDateFormat
import java.util.Date
import org.slf4j.Logger

class TimingTracker : ActionDispatcher {
    private var startTime: Long = 0
    val logger: Logger = LoggerCache.getLogger(TimingTracker::class.javaObjectType)
    private var lastDate: String = ""
    private val startTimeKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418("",
        (u3aeu3aeu3b4u3aeu3aeu3aeu3ae.ЭЭ042D042DЭЭ042D() xor 0x7f185ea9).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d24e.toInt()).toChar())
    private val dateKey = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2a1.toInt()).toChar(),
        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699716.toInt()).toChar(),
        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d248.toInt()).toChar())

    /**
     * Duration is now minus start: a start of 1000 with now at 1250 gives 250 ms, and a start of 0
     * yields the whole epoch time.
     */
    private fun logTiming(start: Long, action: String, date: String) {
        val end = System.currentTimeMillis()
        val duration = end - start
        val event = EventParams(date, action, duration)
        event.toString()
        val api = MobileKeysApi.getInstance()
        if (api.isInitialized) {
            val lorvoTor: MobileKeys? = api.lorvoTor
            val keyService = lorvoTor as? ExtendedLorvoTor
            keyService?.timingReporter()?.report(event)
        }
    }

    override fun sendIntent(action: String, intent: Intent) {
        startTime = System.currentTimeMillis()
        intent.putExtra(startTimeKey, startTime)
        val dateTimeFormatter = SimpleDateFormat(u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418("",
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c6997ce.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x75697).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x7563a).toChar()))
        lastDate = dateTimeFormatter.format(Date())
        intent.putExtra(dateKey, lastDate)
        logTiming(startTime, action, lastDate)
    }

    override fun cancelAction(action: String) {
        logTiming(startTime, action, lastDate)
    }

    override fun dispatch(action: String, intent: Intent?) {
        intent?.let { i ->
            i.getStringExtra(dateKey)?.let { date ->
                val start = i.getLongExtra(startTimeKey, 0)
                logTiming(start, action, date)
            } ?: run {
                // Without a date extra, the start still comes from the intent, or 0 if absent,
                // while the date falls back to the stored field.
                logTiming(i.getLongExtra(startTimeKey, 0), action, lastDate)
            }
        } ?: run {
            // With no intent, uses the values stored by the last sendIntent call.
            logTiming(startTime, action, lastDate)
        }
    }

}
