package app.logging

import com.assaabloy.mobilekeys.api.ble.SessionState

/**
 * What the phone's GATT server (a [ReaderConnection]) reports to its owner and asks of it: which
 * readers may connect, the session that serves a connected reader, and the server's and session's
 * state changes.
 */
interface GattCallbacks {
    fun isReaderSupported(address: String): Boolean

    /** The session for a reader that connected; null when it is refused. */
    fun createSession(device: BleDevice): GattSession?

    fun onSessionStateChanged(sessionState: SessionState)

    fun onDeviceDisconnected(device: BleDevice?, sessionState: SessionState)

    fun onServerStarted()

    fun onServerStopped()

    /** The server dropped its reader after a timeout and waits for a new one. */
    fun onReset()
}
