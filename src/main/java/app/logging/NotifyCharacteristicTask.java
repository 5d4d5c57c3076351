/*
 * Runnable that captures a GATT server callback, a device and a byte array, then relays them to
 * the callback's relayValueWrite when run.
 */
package app.logging;

import android.bluetooth.BluetoothDevice;

final class NotifyCharacteristicTask implements Runnable {

    private final GattServerCallback gattServerCallback;

    private final BluetoothDevice bluetoothDevice;

    private final byte[] value;

    public NotifyCharacteristicTask(GattServerCallback gattServerCallback, BluetoothDevice bluetoothDevice, byte[] value) {
        this.gattServerCallback = gattServerCallback;
        this.bluetoothDevice = bluetoothDevice;
        this.value = value;
    }

    @Override
    public final void run() {
        // Only the array reference is stored, so any change made to the array before the task runs
        // is what gets relayed.
        this.gattServerCallback.relayValueWrite(this.gattServerCallback, this.bluetoothDevice, this.value);
    }
}
