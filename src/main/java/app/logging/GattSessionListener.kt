package app.logging

/** What a reader session over GATT (SessionFactory) reports to the controller that opened it. */
interface GattSessionListener {
    /** The MTU agreed for the connection. */
    fun onStatusUpdate(status: Int)

    fun onFragmentReceived(bArr: ByteArray)

    fun onConnectionReady()

    fun onFragmentSending(bArr: ByteArray)

    /** The reader ended the session with this end-of-transmission frame (EotMessage). */
    fun onEotReceived(bArr: ByteArray)

    fun onTimeout(reason: TimeoutReason, statusCode: Long)

    fun onConnectionRejected()

    fun onServiceRegistered()
}
