package app.logging

/** Tells whether the device has a network connection. */
interface ConnectivityProbe {
    fun isOnline(): Boolean
}
