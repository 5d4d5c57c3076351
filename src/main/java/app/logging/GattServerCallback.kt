package app.logging

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import java.lang.ref.WeakReference
import java.util.Arrays

class GattServerCallback(
    dispatcher: CallbackDispatcher2, // executor for dispatching GATT callbacks
    private val controller: GattServerController, // controller for handling GATT events
    private val serviceAddedListener: ((Int, BluetoothGattService) -> Unit)? = null // listener for service addition events
) : GattServerCallbackHandler() {

    private val logger = LoggerCache.getLogger(GattServerCallback::class.java) // logger for this class
    private var server: BluetoothGattServer? = null // reference to the GATT server
    private val dispatcherRef: WeakReference<CallbackDispatcher2> = WeakReference(dispatcher) // weak reference to dispatcher

    /**
     * Handles write requests to a characteristic.
     */
    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value)
        val dispatcher = dispatcherRef.get() // get dispatcher from weak reference
        dispatcher?.dispatch(Runnable { relayValueWrite(this, device, value) })
        if (responseNeeded) {
            sendResponse(device, requestId, value) // send response if needed
        }
    }

    /**
     * Handles connection state changes.
     */
    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        val dispatcher = dispatcherRef.get() // get dispatcher from weak reference
        dispatcher?.dispatch(Runnable { relayNotifyStatus(newState, this, device) })
    }

    /**
     * Handles descriptor write requests.
     */
    override fun onDescriptorWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        descriptor: BluetoothGattDescriptor,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value)
        when {
            Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value) -> {
                val dispatcher = dispatcherRef.get() // get dispatcher from weak reference
                dispatcher?.dispatch(Runnable { relayDescriptorWrite(this, device, descriptor) })
            }
            Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value) -> {
                val dispatcher = dispatcherRef.get() // get dispatcher from weak reference
                dispatcher?.dispatch(Runnable { relayDisconnect(this, device) })
            }
        }
        if (responseNeeded) {
            descriptor.value = value
            sendResponse(device, requestId, value) // send response if needed
        }
    }

    /**
     * Handles MTU changes.
     */
    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        val dispatcher = dispatcherRef.get() // get dispatcher from weak reference
        dispatcher?.dispatch(Runnable { relayConnectionChange(this, mtu, device) })
    }

    /**
     * Handles notification sent events.
     */
    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)
        val dispatcher = dispatcherRef.get() // get dispatcher from weak reference
        dispatcher?.dispatch(Runnable { relayConnectionStatus(status, this, device) })
    }

    /**
     * Handles service added events.
     */
    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)
        serviceAddedListener?.invoke(status, service) // invoke listener if set

    }

    /**
     * Sends a response to the client.
     */
    private fun sendResponse(device: BluetoothDevice, requestId: Int, value: ByteArray) {
        server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
    }

    /**
     * Relays a notification subscription to the controller.
     */
    fun relayDescriptorWrite(
        clientCallback: GattServerCallback,
        bluetoothDevice: BluetoothDevice,
        descriptor: BluetoothGattDescriptor
    ) {
        clientCallback.controller.onDescriptorWrite(bluetoothDevice, descriptor)
        clientCallback.controller.onDeviceDisconnected(bluetoothDevice)
    }

    /**
     * Relays MTU changes to the controller.
     */
    private fun relayConnectionChange(
        clientCallback: GattServerCallback,
        i: Int,
        bluetoothDevice: BluetoothDevice
    ) {
        clientCallback.controller.onDeviceConnected(bluetoothDevice, i)
    }

    /**
     * Relays value write events to the controller.
     */
    fun relayValueWrite(
        clientCallback: GattServerCallback,
        bluetoothDevice: BluetoothDevice,
        data: ByteArray
    ) {
        clientCallback.controller.onCharacteristicWrite(bluetoothDevice, data)
    }

    /**
     * Relays a successfully sent notification to the controller.
     */
    private fun relayConnectionStatus(
        i: Int,
        clientCallback: GattServerCallback,
        bluetoothDevice: BluetoothDevice
    ) {
        if (i == 0) {
            clientCallback.controller.onDeviceDisconnected(bluetoothDevice)
        }
    }

    /**
     * Relays connection state changes, handling disconnected and connected states.
     */
    fun relayNotifyStatus(
        i: Int,
        clientCallback: GattServerCallback,
        bluetoothDevice: BluetoothDevice
    ) {
        if (i == 0) {
            clientCallback.controller.onConnectionLost(bluetoothDevice)
        } else if (i == 2) {
            clientCallback.controller.connectDevice(bluetoothDevice)
        }
    }

    /**
     * Relays a notification unsubscription to the controller.
     */
    private fun relayDisconnect(
        clientCallback: GattServerCallback,
        bluetoothDevice: BluetoothDevice
    ) {
        clientCallback.controller.onUnsubscribe(bluetoothDevice)
    }

    /**
     * Sets the BluetoothGattServer instance for this callback.
     */
    fun setServer(server: BluetoothGattServer) {
        this.server = server
    }
}
