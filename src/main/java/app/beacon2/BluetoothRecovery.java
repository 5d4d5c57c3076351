/*
 * Recovers from certain Bluetooth LE scan and start failures by power-cycling the adapter. An
 * anonymous receiver matches a failure action and error code and calls cycleBluetooth. That method
 * disables the adapter and posts a BluetoothReenabler to the main-thread handler, which enables it
 * one second later. The adapter exists only after initAdapter has fetched it, and lastCycleTime
 * limits cycling to once per minute.
 */
package app.beacon2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.altbeacon.beacon.logging.LogManager;

import org.altbeacon.bluetooth.BluetoothTestJob;

public final class BluetoothRecovery {
    public static BluetoothRecovery instance;
    public BluetoothAdapter adapter;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Boolean firstTestResult = null;
    public Boolean secondTestResult = null;
    /**
     * Starts at 0, so the first cycleBluetooth call is never throttled.
     */
    public long lastCycleTime = 0;

    public BluetoothRecovery() {
        // The receiver is built here but never registered.
        new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                LogManager.d("b", "Broadcast notification received.");
                String action = intent.getAction();
                // A null action is ignored without logging.
                if (action != null) {
                    if (action.equalsIgnoreCase("onScanFailed")) {
                        // A missing errorCode extra reads as -1 and is ignored like any code other
                        // than 2.
                        if (intent.getIntExtra("errorCode", -1) != 2) {
                            return;
                        }
                        logNullContext();
                        LogManager.d("b",
                                "Detected a SCAN_FAILED_APPLICATION_REGISTRATION_FAILED.  We need to cycle bluetooth to recover");
                        // If cycling was throttled, execution falls through to the log call after
                        // this branch.
                        if (BluetoothRecovery.this.cycleBluetooth()) {
                            return;
                        }
                    } else {
                        if (!action.equalsIgnoreCase("onStartFailed")) {
                            LogManager.d("b", "Unknown event.");
                            return;
                        }
                        if (intent.getIntExtra("errorCode", -1) != 4) {
                            return;
                        }
                        logNullContext();
                        if (BluetoothRecovery.this.cycleBluetooth()) {
                            return;
                        }
                    }
                    logNullContext();
                }
            }
        };
    }

    public static void logNullContext() {
        LogManager.e("b", "congtext is unexpectedly null");
    }

    // Turns the adapter off and back on a second later, at most once a minute.
    public final boolean cycleBluetooth() {
        long time = System.currentTimeMillis() - this.lastCycleTime;
        if (time < 60000) {
            LogManager.d("b", "Not cycling bluetooth because we just did so " + time + " milliseconds ago.");
            return false;
        } else {
            this.lastCycleTime = System.currentTimeMillis();
            LogManager.d("b", "Power cycling bluetooth");
            LogManager.d("b", "Power cycling bluetooth");
            LogManager.d("b", "Turning Bluetooth off.");
            BluetoothAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.disable();
                // The reenabler reads the adapter again when it runs, one second later.
                handler.postDelayed(new BluetoothReenabler(this), 1000);
            } else {
                LogManager.w("b", "Cannot cycle bluetooth.  Manager is null.");
            }
            // Returns true even when there is no adapter, and lastCycleTime is already updated, so
            // a failed attempt still blocks retries for a minute.
            return true;
        }
    }

    public final void initAdapter(BluetoothTestJob beaconTestCycleJob) {
        Object systemService;
        // Fetched once; later calls keep the existing adapter.
        if (adapter == null) {
            systemService = beaconTestCycleJob.getSystemService("bluetooth");
            if (systemService == null) {
                // Throwing leaves adapter null, so cycleBluetooth would only log a warning.
                throw new NullPointerException("Cannot get BluetoothManager");
            }
            BluetoothManager bluetoothManager = (BluetoothManager) systemService;
            adapter = bluetoothManager.getAdapter();
        }
    }
}
