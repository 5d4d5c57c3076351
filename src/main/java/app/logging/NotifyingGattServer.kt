/*
 * Sends characteristic notifications through the BluetoothGattServer overload that takes the value
 * bytes directly and returns an integer status. The rest of server handling is left to
 * GattServerController.
 */
package app.logging

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.content.Context
import org.slf4j.Logger

@TargetApi(31)
class NotifyingGattServer(
    dispatcher: CallbackDispatcher2,
    context: Context,
    config: GattCallbacks,
    readerSettings: ReaderSettings
) : GattServerController(dispatcher, context, config, readerSettings) {
    private val logger4: Logger = LoggerCache.getLogger(NotifyingGattServer::class.java)

    override fun sendNotification(
        server: BluetoothGattServer,
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        bytes: ByteArray
    ): Boolean {
        // Passing false for confirm asks for a notification rather than an indication, so the
        // client sends no acknowledgement.
        val status = server.notifyCharacteristicChanged(device, characteristic, false, bytes)
        // A status code of 0 means the notification was sent successfully
        return status == 0
    }
}
