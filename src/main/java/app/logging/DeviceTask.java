/*
 * Runnable that holds an int state, a GATT server callback and a device, and on run hands all
 * three to the callback's relayNotifyStatus; the final fields fix the values when the task is
 * built.
 */
package app.logging;

import android.bluetooth.BluetoothDevice;

final class DeviceTask implements Runnable {

    private final int state;

    private final GattServerCallback gattServerCallback;

    private final BluetoothDevice bluetoothDevice;

    public DeviceTask(int state, GattServerCallback gattServerCallback, BluetoothDevice bluetoothDevice) {
        this.state = state;
        this.gattServerCallback = gattServerCallback;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public final void run() {
        this.gattServerCallback.relayNotifyStatus(this.state, this.gattServerCallback, this.bluetoothDevice);
    }
}
