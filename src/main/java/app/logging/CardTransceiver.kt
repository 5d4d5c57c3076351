package app.logging

/** The kind of card channel an APDU session runs over; its status text goes into the error details reported. */
interface CardTransceiver {
    fun statusText(): String
}
