package app.logging

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattDescriptor

/** Hands the platform's GATT callbacks to the client on the SDK's dispatcher thread. */
class GattClientCallback(private val client: BaseGattClient) : BluetoothGattCallback() {
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        client.dispatch { client.connectionStateChanged(gatt, status, newState) }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        client.dispatch { gatt.discoverServices() }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        client.dispatch { client.servicesDiscovered(gatt, status) }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        client.dispatch { client.descriptorWritten(gatt, status) }
    }
}
