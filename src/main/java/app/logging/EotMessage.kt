package app.logging

import com.assaabloy.mobilekeys.api.ble.OpeningStatus

/**
 * A reader's end of transmission (the payload of an [ApduSession2.EOT] frame): the opening's status (one
 * byte, the OpeningStatus in its declared order) and the reader's status code (two bytes, big-endian).
 */
class EotMessage(private val payload: ByteArray) {
    fun status(): OpeningStatus = OpeningStatus.entries[payload[0].toInt() and 0xFF]

    fun code(): Int = ((payload[1].toInt() and 0xFF) shl 8) or (payload[2].toInt() and 0xFF)
}
