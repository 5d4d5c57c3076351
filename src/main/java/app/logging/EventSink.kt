package app.logging

import com.assaabloy.mobilekeys.api.ble.BleSessionReport

/**
 * The SDK's record of an opening session (BLE or NFC), reported to the application's registered
 * Reporter as an event: the session and what happened in it, with the time it began.
 */
class EventSink(private val reporter: ExtendedLorvoTor.Reporter?) {
    private var startedAt = System.currentTimeMillis()

    fun onSessionStarted() {
        startedAt = System.currentTimeMillis()
    }

    /** A BLE session ended; [startTime] is when the phone began to advertise for it. */
    fun onEot(report: BleSessionReport, startTime: Long) {
        reporter?.report(EventParams("ble", report.toString(), startTime))
    }

    /** An NFC session ended. */
    fun dispatch() {
        reporter?.report(EventParams("nfc", "", startedAt))
    }
}
