package app.logging

/** A channel to the key's applet that takes command APDUs and gives their response APDUs. */
interface SecureElementChannel2 {
    /** The response (data then status word) to a command. */
    fun transmit(command: ByteArray): ByteArray

    fun getMaxResponseSize(): Int

    fun isSessionOpen(): Boolean

    fun getAtr(): ByteArray?

    fun getSessionId(): String?

    fun isAvailable(): Boolean
}
