/*
 * Receives Android BLE scan callbacks for a BleSensor43 owner. The first result sets
 * leScanReceived once, and each result is then posted to the owner's scan result thread. There it
 * is stored through addMeasurement, and the flush interval is switched to 50 ms while a beacon
 * configuration mission is in progress, or 1100 ms otherwise. Failures are handled by error code:
 * a registration failure under advancedControl clears queued commands and disables the adapter,
 * "already started" goes to resetBleScan and an internal error calls reset.
 */
package app.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.List;

public final class ScanResultCallback extends ScanCallback {
    public final BleSensor43 owner;

    @Override
    public final void onBatchScanResults(List results) {
        Log.alwaysWarn(this.owner.tag, "BLE Scan : onBatchScanResults ..........................");
    }

    @Override
    public final void onScanResult(int callbackType, final ScanResult result) {
        // Checked on the callback thread, before the result is posted.
        if (!this.owner.leScanReceived) {
            Log.logDebugLine(this.owner.context, this.owner.tag + ">> " + "BLE Scan : success, " + "first measurement received from the sensor");
            this.owner.leScanReceived = true;
        }

        this.owner.scanHandler.post(new Runnable() {
            @Override
            public final void run() {
                owner.lastScanTime = System.currentTimeMillis();
                String macAddress = result.getDevice().getAddress();
                // The stored time is wall-clock time at processing on the scan result thread, not
                // the result's own timestamp.
                long timeMillis = System.currentTimeMillis();
                owner.addMeasurement(macAddress, result.getRssi(), result.getScanRecord().getBytes(), timeMillis);
                if (NaoServiceManager.getService().getNaoContext().serviceManager.isCurrentBeaconConfMissionInProgress()) {
                    // postFlush is called only when the interval actually changes. Example: the
                    // first result after a mission starts finds 1100, sets 50 and posts; later
                    // results find 50 and do nothing.
                    if (((BleSensor) owner).scanIntervalMs != 50.0) {
                        ((BleSensor) owner).scanIntervalMs = 50L;
                        owner.postFlush(50L);
                    }
                } else if (((BleSensor) owner).scanIntervalMs != 1100.0) {
                    ((BleSensor) owner).scanIntervalMs = 1100L;
                    owner.postFlush(1100L);
                }

            }
        });
    }

    @Override
    public final void onScanFailed(int errorCode) {
        Log.writeToLog(this.owner.tag, "BLE Scan : onScanFailed with code : " + errorCode);
        Log.logDebugLine(this.owner.context, this.owner.tag + " >> onScanFailed >> errorCode: " + errorCode);
        // With advancedControl, pending stop, start, flush and clear messages are replaced by one
        // clear, then the adapter is disabled.
        if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
            if (this.owner.commandHandler != null && this.owner.advancedControl) {
                this.owner.commandHandler.removeMessages(5);
                this.owner.commandHandler.removeMessages(2);
                this.owner.commandHandler.removeMessages(8);
                this.owner.commandHandler.removeMessages(7);
                this.owner.commandHandler.sendEmptyMessage(7);
                // From API 31, disabling the adapter needs BLUETOOTH_CONNECT.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || this.owner.context.getApplicationContext().checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                    Log.writeToLog(this.owner.tag, "BLE Scan : onScanFailed with code : going to disable BluetoothAdapter.getDefaultAdapter()");
                    BluetoothAdapter.getDefaultAdapter().disable();
                }
            }
        }

        // An internal error queues a sensor reset (message 6). Other codes are only logged.
        if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
            // resetBleScan is a BleSensor43 method; error codes other than these three are only
            // logged.
            this.owner.resetBleScan();
        } else if (errorCode == SCAN_FAILED_INTERNAL_ERROR) {
            this.owner.reset();
        }

    }

    public ScanResultCallback( BleSensor43 owner) {
        super();
        this.owner = owner;
    }
}
