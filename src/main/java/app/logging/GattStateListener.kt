package app.logging

import com.assaabloy.mobilekeys.api.ble.SessionState

/** Hears how a GATT session with a reader goes: its state changes and a connection that failed for good. */
interface GattStateListener {
    fun onSessionStateChanged(state: SessionState)
    fun onConnectionError(errorCode: Int)
}
