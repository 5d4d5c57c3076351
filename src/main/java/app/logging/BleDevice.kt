package app.logging

import com.assaabloy.mobilekeys.api.ble.Device

/** A reader connected over BLE, by its address and advertised name, and whether it takes notifications. */
class BleDevice(address: String, name: String?) : Device(name, address) {
    private var notifying = false

    fun isNotifying(): Boolean = notifying

    fun setNotifying(notifying: Boolean) {
        this.notifying = notifying
    }
}
