/*
 * Runnable that captures a GATT server callback, the remote device and the descriptor involved, so
 * the descriptor write can be relayed later on whichever thread runs the task.
 */
package app.logging;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

final class DescriptorWriteTask implements Runnable {

    private final GattServerCallback gattServerCallback;

    private final BluetoothDevice bluetoothDevice;

    private final BluetoothGattDescriptor descriptor;

    public DescriptorWriteTask(GattServerCallback gattServerCallback, BluetoothDevice bluetoothDevice, BluetoothGattDescriptor descriptor) {
        this.gattServerCallback = gattServerCallback;
        this.bluetoothDevice = bluetoothDevice;
        this.descriptor = descriptor;
    }

    @Override
    public final void run() {
        // The callback is passed both as receiver and as first argument, matching the parameter
        // list of relayDescriptorWrite.
        this.gattServerCallback.relayDescriptorWrite(this.gattServerCallback, this.bluetoothDevice, this.descriptor);
    }
}
