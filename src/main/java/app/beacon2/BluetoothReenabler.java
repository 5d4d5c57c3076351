/*
 * Runnable posted by BluetoothRecovery.cycleBluetooth that turns the owner's adapter back on.
 */
package app.beacon2;

import android.bluetooth.BluetoothAdapter;

import org.altbeacon.beacon.logging.LogManager;

public final class BluetoothReenabler implements Runnable {
    public final BluetoothRecovery owner;

    @Override
    public final void run() {
        LogManager.d("b", "Turning Bluetooth back on.");
        // The adapter is read from the owner at run time; if it is null, nothing is enabled.
        BluetoothAdapter adapter = this.owner.adapter;
        if (adapter != null) {
            adapter.enable();
        }
    }

    public BluetoothReenabler(BluetoothRecovery bluetoothRecovery) {
        this.owner = bluetoothRecovery;
    }
}
