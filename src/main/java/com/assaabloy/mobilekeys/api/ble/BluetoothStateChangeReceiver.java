/*
 * Registers itself on the given context for adapter state broadcasts and maps the three states it
 * handles onto the listener's callbacks. register must come before unRegister, and each register
 * needs exactly one unRegister.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Forwards the Bluetooth adapter's state changes (turning off, off, on) to its listener. */
public final class BluetoothStateChangeReceiver extends BroadcastReceiver {
    public interface BluetoothStateChangedListener {
        void onBluetoothDisabling();

        void onBluetoothDisabled();

        void onBluetoothEnabled();
    }

    private final BluetoothStateChangedListener listener;
    private final Context context;

    /**
     * The context is kept so that registering and unregistering happen on the same one.
     */
    public BluetoothStateChangeReceiver(BluetoothStateChangedListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void register() {
        context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unRegister() {
        // Unregistering a receiver that is not registered makes the platform throw
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR. Like STATE_TURNING_ON, it falls to the default branch
        // and is ignored.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_TURNING_OFF:
                listener.onBluetoothDisabling();
                break;
            case BluetoothAdapter.STATE_OFF:
                listener.onBluetoothDisabled();
                break;
            case BluetoothAdapter.STATE_ON:
                listener.onBluetoothEnabled();
                break;
            default:
                break;
        }
    }
}
