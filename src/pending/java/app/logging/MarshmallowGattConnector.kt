package app.logging

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.M)
open class MarshmallowGattConnector(context: Context,
                                    dispatcher: GattDispatcher,
                                    uuidPairs: Map<Int, UuidPair>,
                                    settings: GattSettings,
                                    controller: ConnectionController,
                                    listener: ConnectionController.Listener) : LollipopGattConnector(context, dispatcher, uuidPairs, settings, controller, listener) {

    override fun connect(bluetoothDevice: BluetoothDevice, gattCallback: GattCallback): BluetoothGatt? {
        return bluetoothDevice.connectGatt(appContext(),
                connectionSettings().autoConnect(),
                gattCallback,
                connectionSettings().transportFlags())
    }
}
