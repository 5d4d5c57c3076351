/*
 * Inherits error handling and the priority and MTU requests from the Lollipop connector unchanged,
 * and overrides only how the link is opened.
 */
package app.logging

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.M)
open class MarshmallowGattConnector(context: Context,
                                    dispatcher: CallbackDispatcher2,
                                    uuidPairs: Map<Int, UuidPair>,
                                    settings: GattStateListener,
                                    controller: GattClientSource,
                                    listener: GattPolicy.Retry) : LollipopGattConnector(context, dispatcher, uuidPairs, settings, controller, listener) {

    override fun connect(bluetoothDevice: BluetoothDevice, gattCallback: GattClientCallback): BluetoothGatt? {
        // Uses the four-argument connectGatt from API 23, passing
        // connectionSettings.transportFlags() so the transport is set by configuration rather than
        // left to the platform.
        return bluetoothDevice.connectGatt(context,
                connectionSettings.autoConnect(),
                gattCallback,
                connectionSettings.transportFlags())
    }
}
