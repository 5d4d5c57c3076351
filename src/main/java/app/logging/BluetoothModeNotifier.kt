/*
 * Forwards Bluetooth mode changes and release events to at most one registered listener; any event
 * sent while no listener is set is silently dropped.
 */
package app.logging

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

class BluetoothModeNotifier {
    interface ModeListener {
        fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode)
        fun onReleased()
    }

    private var listener: ModeListener? = null

    /**
     * Replaces any earlier listener, so only the most recent one receives events.
     */
    fun setListener(listener: ModeListener) {
        this.listener = listener
    }

    fun notifyModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        if (listener != null) {
            listener!!.onModeChanged(oldMode, newMode)
        }
    }

    fun notifyReleased() {
        if (listener != null) {
            listener!!.onReleased()
        }
    }

    fun clearListener() {
        listener = null
    }
}
