package app.logging

import com.assaabloy.seos.access.apdu.StatusWord
import java.io.Closeable

/**
 * A reader's session on the key's applet (NFC, network readers): its commands go through the APDU channel,
 * and its events go to the callback's store: opened, each command the applet did not accept (what it got), and
 * closed; once closed, the callback is handed the session's record to send.
 */
class SeosReaderSession(
    private val channel: SeosApduChannel,
    private val callback: ApduCallback,
    private val record: EventSink
) : Closeable {
    fun transmit(command: ByteArray): SeosApduChannel.ApduResponse {
        val response = channel.transmitApdu(command)
        if (response.getStatus() != StatusWord.NO_ERROR) {
            callback.handleStatus(response.getStatus())?.let { callback.store.update(it) }
        }
        return response
    }

    override fun close() {
        channel.close()
        callback.state?.let { callback.store.update(it) }
        callback.onEvent(record)
    }
}
