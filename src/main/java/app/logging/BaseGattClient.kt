package app.logging

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import java.util.UUID

/**
 * The phone's GATT client to one reader: connects (again, up to the retry count, while the session has not
 * begun), lets the subclass request an MTU update (shouldDisconnect: true while one is pending) and a
 * connection priority after discovery (onServicesDiscovered), finds the reader's service and characteristic
 * among the lock service code UUIDs and subscribes to its notifications. The reader's notifications go to
 * the session run over the connection, and its messages for the reader are written to the characteristic,
 * one at a time; the session is reset when the connection ends. A connection that fails for good is
 * reported through onConnectionError.
 */
abstract class BaseGattClient(
    protected val context: Context,
    private val callbackDispatcher: CallbackDispatcher2,
    private val uuids: Map<Int, UuidPair>,
    protected val sessionListener: GattStateListener,
    protected val connectionSettings: GattClientSource,
    private val retry: GattPolicy.Retry
) {
    var sessionState: SessionState = SessionState.CLOSED
        private set
    private var device: BluetoothDevice? = null
    private var gatt: BluetoothGatt? = null
    private var attempts = 0
    private var characteristic: BluetoothGattCharacteristic? = null

    /** The reader session carried over the connection. */
    var session: GattSession? = null

    abstract fun connect(device: BluetoothDevice, callback: GattClientCallback): BluetoothGatt?
    abstract fun shouldDisconnect(gatt: BluetoothGatt): Boolean
    abstract fun onServicesDiscovered(gatt: BluetoothGatt, status: Int)
    abstract fun onConnectionError(errorCode: Int)

    fun open(device: BluetoothDevice) {
        this.device = device
        attempts = 0
        gatt = connect(device, GattClientCallback(this))
    }

    fun close() {
        gatt?.disconnect()
        gatt?.close()
        if (gatt != null) session?.reset()
        gatt = null
        updateSessionState(SessionState.CLOSED)
    }

    fun updateSessionState(state: SessionState) {
        sessionState = state
        sessionListener.onSessionStateChanged(state)
    }

    fun dispatch(task: () -> Unit) {
        callbackDispatcher.dispatch(Runnable(task))
    }

    fun connectionStateChanged(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            updateSessionState(SessionState.CONNECTED)
            if (!shouldDisconnect(gatt)) gatt.discoverServices()
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            gatt.close()
            val begun = sessionState == SessionState.SUBSCRIBED
            if (status != BluetoothGatt.GATT_SUCCESS && !begun && attempts++ < retry.attempts()) {
                this.gatt = connect(device!!, GattClientCallback(this))
                return
            }
            this.gatt = null
            session?.reset()
            if (status != BluetoothGatt.GATT_SUCCESS && !begun) onConnectionError(status)
            updateSessionState(SessionState.DISCONNECTED)
        }
    }

    fun servicesDiscovered(gatt: BluetoothGatt, status: Int) {
        onServicesDiscovered(gatt, status)
        for (pair in uuids.values) {
            val characteristic = gatt.getService(pair.serviceUuid)?.getCharacteristic(pair.characteristicUuid) ?: continue
            this.characteristic = characteristic
            gatt.setCharacteristicNotification(characteristic, true)
            val descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION) ?: continue
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
            return
        }
        onConnectionError(status)
        gatt.disconnect()
    }

    fun descriptorWritten(gatt: BluetoothGatt, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS) updateSessionState(SessionState.SUBSCRIBED) else gatt.disconnect()
    }

    /** What the reader notified goes to the session; its answer, if any, is written back. */
    fun characteristicChanged(gatt: BluetoothGatt, value: ByteArray) {
        session?.markReceived()
        session?.setResponse(value)
        characteristicWritten(gatt)
    }

    /** The last message is written: the session's next one for the reader, if it has one. */
    fun characteristicWritten(gatt: BluetoothGatt) {
        val session = session ?: return
        val characteristic = characteristic ?: return
        if (!session.isReady) return
        characteristic.value = session.toBytes()
        gatt.writeCharacteristic(characteristic)
    }

    companion object {
        /** The standard client characteristic configuration descriptor. */
        private val CLIENT_CONFIGURATION: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
