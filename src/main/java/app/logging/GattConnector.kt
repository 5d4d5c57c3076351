/*
 * Opens a GATT client connection through the connectGatt overload that also takes transport and
 * PHY preferences. All other setup comes from MarshmallowGattConnector, which receives the
 * constructor arguments unchanged.
 */
package app.logging

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(26)
class GattConnector(
    context: Context,
    dispatcher: CallbackDispatcher2,
    uuidPairs: Map<Int, UuidPair>,
    connectionListener: GattStateListener,
    operations: GattClientSource,
    options: GattPolicy.Retry
) : MarshmallowGattConnector(context, dispatcher, uuidPairs, connectionListener, operations, options) {
    /**
     * The auto-connect, transport and PHY flags all come from the inherited connectionSettings,
     * and the returned handle can be null.
     */
    override fun connect(device: BluetoothDevice, callback: GattClientCallback): BluetoothGatt? {
        return device.connectGatt(
            context,
            connectionSettings.autoConnect(),
            callback,
            connectionSettings.transportFlags(),
            connectionSettings.physicalFlags()
        )
    }
}
