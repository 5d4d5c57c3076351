package app.logging

/**
 * The reader session carried over a GATT connection: takes what the reader writes and hands out what
 * goes back to it.
 */
interface GattSession {
    /** A message for the reader is waiting in [toBytes]. */
    val isReady: Boolean

    /** The next message for the reader. */
    fun toBytes(): ByteArray

    /** The MTU agreed for the connection. */
    fun setStatus(mtu: Int)

    fun markReceived()

    /** What the reader wrote. */
    fun setResponse(data: ByteArray)

    fun reset()

    fun matches(device: BleDevice): Boolean
}
