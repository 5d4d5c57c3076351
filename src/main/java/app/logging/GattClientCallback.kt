package app.logging

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/** Hands the platform's GATT callbacks to the client on the SDK's dispatcher thread. */
class GattClientCallback(private val client: BaseGattClient) : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        client.dispatch { client.connectionStateChanged(gatt, status, newState) }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        client.dispatch { client.session?.setStatus(mtu); gatt.discoverServices() }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        client.dispatch { client.servicesDiscovered(gatt, status) }
    }

    /** A notification of the reader (the form every API level calls); its value is taken before the dispatch. */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        client.dispatch { client.characteristicChanged(gatt, value) }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        client.dispatch { client.characteristicWritten(gatt) }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        client.dispatch { client.descriptorWritten(gatt, status) }
    }
}
