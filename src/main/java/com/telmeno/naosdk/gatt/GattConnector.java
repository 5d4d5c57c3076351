/*
 * Opens a GATT client connection to a Bluetooth device over the LE transport with the 1M PHY, with
 * gattCallback events delivered on the given handler's thread.
 */
package com.telmeno.naosdk.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

public final class GattConnector {
    public static BluetoothGatt connect(BluetoothDevice device, Context context, boolean autoConnect, BluetoothGattCallback gattCallback, Handler handler) {
        int transport = BluetoothDevice.TRANSPORT_LE;
        int phy = BluetoothDevice.PHY_LE_1M_MASK;
        return device.connectGatt(context, autoConnect, gattCallback, transport, phy, handler);
    }
}
