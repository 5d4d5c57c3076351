package app.logging

/** How the phone connects to a reader over GATT. */
interface GattClientSource {
    fun autoConnect(): Boolean
    fun transportFlags(): Int
    fun physicalFlags(): Int
    fun shouldNegotiateMtu(): Boolean
}
