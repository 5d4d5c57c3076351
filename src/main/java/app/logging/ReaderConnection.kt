package app.logging

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.content.Context

/**
 * The phone's side of a reader connection in peripheral mode: a GATT server that readers connect to.
 * [connect] starts it, [disconnect] and [close] stop it, [cancel] drops the current reader.
 */
abstract class ReaderConnection(
    protected val callbackDispatcher: CallbackDispatcher2,
    protected val context: Context,
    protected val stateStore: GattCallbacks,
    protected val readerSettings: ReaderSettings,
) {
    protected val bluetoothManager: BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    abstract fun start(): Boolean

    abstract fun stop(): Boolean

    abstract fun sendMessage(deviceAddress: String, message: ByteArray): Boolean

    abstract fun sendNotification(
        server: BluetoothGattServer,
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        message: ByteArray
    ): Boolean

    /** Drops the current reader; with [keepRunning] the server waits for the next one. */
    abstract fun onTimeout(keepRunning: Boolean)

    fun connect(): Boolean = start()

    fun disconnect(): Boolean = stop()

    fun close(): Boolean = stop()

    fun cancel(keepRunning: Boolean) = onTimeout(keepRunning)

    protected fun restartAdvertising() = stateStore.onReset()
}
