/*
 * Keeps a running log of one BLE opening session, one line per event in arrival order, with each
 * fragment written as hex. toString puts the reader's address and the opening type in front and
 * joins the lines with semicolons.
 */
package com.assaabloy.mobilekeys.api.ble

import app.logging.EotMessage
import app.logging.TimeoutReason
import com.assaabloy.mobilekeys.common.tools.HexUtils

/** What happened in one BLE opening session, in order: the record the SDK reports of it (EventSink). */
class BleSessionReport(private val action: OpeningTriggerAction) {
    private val entries = ArrayList<String>()

    fun fragmentReceived(fragment: ByteArray) = logEvent("received " + HexUtils.toHex(fragment))

    fun sendingFragment(fragment: ByteArray) = logEvent("sending " + HexUtils.toHex(fragment))

    fun onEotReceived(eot: EotMessage) = logEvent("end of transmission " + eot.status() + " " + eot.code())

    fun onClose() = logEvent("closed")

    fun onDisconnect(sessionState: SessionState) = logEvent("disconnected when $sessionState")

    fun onTimeout(reason: TimeoutReason) = logEvent("timed out waiting for $reason")

    fun logEvent(event: String) {
        // The list is its own lock, so events added from different threads and the join in
        // toString do not interleave.
        synchronized(entries) { entries.add(event) }
    }

    override fun toString(): String =
        action.reader()?.address() + " " + action.openingType() + ": " + synchronized(entries) { entries.joinToString("; ") }
}
