/*
 * Turns Bluetooth LE scan results into measurements and signals commandHandler once scanIntervalMs
 * has passed since the last measurement time. Results arrive through onLeScan or onScanResult.
 * startScanning retries startBleScan, which checks permission, builds settings and posts the
 * actual startScan onto the looper thread. In VERY_LOW power mode, scheduleTimeDown pauses the
 * sensor for timeDown seconds, then resumes it and queues a FlushTask timeUp seconds later. The
 * timeDownElapsed and startPending flags keep startBleScan from stacking pauses while one cycle is
 * in progress.
 */
package app.ble2;

import app.beacon.ScanCallback2;
import app.sensor.FlushTask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.UuidMap;

/**
 * BLE sensor that feeds scan results into measurements and asks commandHandler to send them. In VERY_LOW
 * power mode it alternates pauses and scans using the timeDown and timeUp options.
 */
public final class BleSensor43 extends BleSensor
        implements BluetoothAdapter.LeScanCallback, ScanCallback2 {

    public static final int DEFAULT_VALUE = 0; // fixed scan mode override, 0 keeps scanSettingsMode

    static {
        "0123456789ABCDEF".toCharArray();
    }

    /**
     * Replaced only when it is null or startBleScan is asked for a new one, and kept after
     * stopBleScan so a restart can reuse it.
     */
    public ScanResultCallback scanCallback;
    /**
     * Set by every legacy scan result and cleared only by stopScanning.
     */
    public boolean leScanReceived = false;
    /**
     * Used only for logging: true from the first accepted onScanResult until the next rejected
     * one.
     */
    public boolean collecting = false;
    // Default scanMode legal value ScanSettings.SCAN_MODE_LOW_POWER, ScanSettings.SCAN_MODE_BALANCED, ScanSettings.SCAN_MODE_LOW_LATENCY
    public int scanSettingsMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    public boolean timeDownElapsed = false; // flag to manage timeDown in very low mode
    public boolean startPending = false; // flag to manage timeUp in very low mode

    public BleSensor43(ContextWrapper context, ISensorObserver listener) {
        super(context, listener);
        Log.logDebugLine(this.context,this.tag + ">> BleSensor43 constructor");

    }

    /**
     * Stops the current scan, swallowing any exception, then restarts with the existing callback
     * (false) so the stored callback still matches the running scan.
     */
    public void resetBleScan(){
        Log.logDebugLine(this.context,this.tag + " resetBleScan >> mode: "+scanMode);
        try {
            stopBleScan();
        } catch (Exception e) {
            Log.alwaysWarn(this.tag, "Internal Android exception scanning for beacons");
        }

        // Same states in which onScanResult accepts results; in any other state the scan stays
        // stopped.
        if (this.state == 2 || this.state == 3) {
            this.startBleScan(false);
        }
    }

    @Override
    public void onStart() {
        Log.restricted(this.tag, " >> onEnterMonitoringRegion");
        this.resume();
    }

    @Override
    public void onStop() {
        Log.restricted(this.tag, " >> onExitCoverage");
        this.pause();
    }

    @Override
    public void onFailure() {
        Log.restricted(this.tag, " >> onExitMonitoringRegion");
    }

    @Override
    public void onBatchComplete() {
        Log.restricted(this.tag, " >> onEnterCoverage");

    }

    /**
     * State 2 is set only by a successful startScanning.
     */
    @Override
    public boolean isRunning() {
        return this.state == 2;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Work is posted onto scanHandler so measurements are added and checked on that handler's
        // thread rather than the Bluetooth callback thread.
        this.scanHandler.post(new Runnable() {
            public void run() {

                leScanReceived = true;
                String address = device.getAddress();
                long measurementTime = System.currentTimeMillis();
                addMeasurement(address, rssi, scanRecord, measurementTime);
                // launch sending process if  the time elapsed since the last successful scan is more than the scanIntervalMs
                boolean readyToSend = measurementTime - lastMeasurementTime > scanIntervalMs;
                if (readyToSend && commandHandler != null) {
                    // Dropping any queued message 1 before sending collapses a burst of results
                    // into one pending message. Example: scanIntervalMs 5000, lastMeasurementTime
                    // 10000: a result at 15001 sends, one at 15000 does not.
                    commandHandler.removeMessages(1);
                    commandHandler.sendEmptyMessage(1);
                }
            }

        });
    }

    @Override
    public void onScanResult(ScanResult result) {
        long timestamp = System.currentTimeMillis();
        // Results within 20000 ms of lastScanTime, which startScanning sets, are dropped. Example:
        // started at 100000, a result at 115000 is ignored and one at 120001 is kept.
        if ((timestamp - lastScanTime > 20000 && (this.state == 2 || this.state == 3))) {
            addMeasurement(result.getDevice().getAddress(), result.getRssi(), result.getScanRecord().getBytes(), timestamp);
            if (!collecting ) {
                collecting = true;
                com.telmeno.helpers.Log.writeToLog(tag, "onNewMeasurements >> start collecting data from Background scan");
                com.telmeno.helpers.Log.logDebugLine(context,tag+ " onNewMeasurements >> collecting data from Background scan");

            }
            boolean time = timestamp - lastMeasurementTime > scanIntervalMs;
            if (time && commandHandler!=null) {
                Log.restricted(tag,"*************** MSG_READY_TO_SEND");
                commandHandler.removeMessages(1);
                commandHandler.sendEmptyMessage(1);
            }
            return;
        }
        // Any rejected result clears the flag, so the next accepted result logs the
        // start-of-collection message again.
        if (collecting) {
            collecting = false;
        }
    }

    @Override
    public synchronized boolean startScanning(boolean newCallback) {
        measurement.reset();
        lastMeasurementTime = System.currentTimeMillis();
        lastScanTime = System.currentTimeMillis();
        if (bluetoothAdapter == null) {
            Log.alwaysWarn(tag, "BLE Sensor BluetoothAdapter.getDefaultAdapter() is null");
            return false;
        }
        boolean launched = false;
        if (bluetoothAdapter != null) {
            // up to three attempts, half a second apart
            for (int attempt = 0; !launched && attempt < 3; attempt++) {
                launched = startBleScan(newCallback);
                if (!launched) {
                    Log.alwaysWarn(tag, "BLE Sensor launchScan(): didnt suceed in start scan, new try...");
                    try {
                        // Sleeps after each failure while holding this object's lock, adding up to
                        // 1500 ms across three failed attempts.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (launched) {
                Log.alwaysWarn(tag, "BLE Sensor launchScan(): scan launched !");
            } else {
                Log.alwaysWarn(tag, "BLE Sensor launchScan(): failed to launch scan");
            }
        } else {
            Log.alwaysWarn(tag, "BLE Sensor launchScan(): bluetooth is null !!");
        }
        if (launched) {
            // On failure the state is left unchanged.
            this.state = 2;
            return true;
        }
        return false;
    }

    @Override
    public void stopScanning() {
            Log.restricted(this.tag, ">> finalizeBleSensors");
            Log.logDebugLine(context.getApplicationContext(), tag + "finalizeBleSensors");
            if (bluetoothAdapter != null) {
                this.stopBleScan();
            }

            leScanReceived = false;
            // The measurement object is locked while it is reset, so code that locks on it does
            // not see a half-reset measurement.
            synchronized (measurement) {
                measurement.reset();
            }

    }

    @Override
    public void setConfigParam(SensorConfigParam sensorConfigParam) {
    }
    @Override
    public void setPowerMode(TSENSORPOWERMODE tsensorpowermode) {
        Log.alwaysWarn(tag,"set Power Mode from native : "+tsensorpowermode);
        // HIGH resets the scan here. The later VERY_LOW check then does not apply, so it resets
        // only once.
        if (tsensorpowermode == TSENSORPOWERMODE.HIGH) {
            this.scanMode = BleSensor.ScanMode2.HIGH;
            this.resetBleScan();
        } else if (tsensorpowermode == TSENSORPOWERMODE.LOW) {
            // VERY_LOW needs both options positive. Example: timeDown "30" with timeUp "10" gives
            // VERY_LOW; timeDown missing or "0" gives LOW with no reset.
            this.scanMode = getTimeDown() <= 0L || getTimeUp() <= 0L ? BleSensor.ScanMode2.LOW : BleSensor.ScanMode2.VERY_LOW;
        }
        // Also fires for any other power mode when scanMode is already VERY_LOW.
        if (this.scanMode == BleSensor.ScanMode2.VERY_LOW) resetBleScan();
    }

    @Override
    public void start(){
        super.start();
        // When running is true after super.start, started and the mode switch are left untouched.
        if (running) return;
        started = true;
        switchMode(0);
    }

    @Override
    public void stop(){
        super.stop();
        // Mirrors start: started is cleared and the mode switched only when running is false.
        if (running) return;
        started = false;
        switchMode(1);
    }

    public synchronized void stopBleScan() {
        // Stops only a scan registered with the stored callback, and only while the adapter is
        // enabled and has a scanner.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && bluetoothAdapter.getBluetoothLeScanner() != null && scanCallback != null) {
            try {
                Log.logDebugLine(context,tag+ " stopScan callback (" + scanCallback.toString() + ")");
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            } catch (IllegalArgumentException e) {
                Log.alwaysWarn(this.tag, tag+"can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
            } catch (IllegalStateException e) {
                Log.alwaysWarn(this.tag, tag+"can't stop scan ble (bluetooth.getBluetoothLeScanner().stopScan)");
            } catch (NullPointerException e) {
                // do nothing, can.t do anything against it
            }

        }
    }

    public synchronized boolean startBleScan(boolean newCallback) {
        Log.restricted(tag , "startBleScan >> mode"+ scanMode );
        // On API 31 and above, a missing BLUETOOTH_SCAN permission makes the start fail at once
        // with false.
        if (Build.VERSION.SDK_INT >= 31) {
            // Android 12+: abort without the BLUETOOTH_SCAN permission
            if (this.context.getApplicationContext().checkCallingOrSelfPermission("android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        ScanSettings.Builder settings = new ScanSettings.Builder();
        // Because DEFAULT_VALUE is 0, scanSettingsMode is used. A non-zero constant would override it for
        // every scan.
        int ble_scan_mode = DEFAULT_VALUE != 0 ? DEFAULT_VALUE : this.scanSettingsMode;
        settings.setScanMode(ble_scan_mode);
        // A report delay of zero delivers each result as it is found instead of batching them.
        settings.setReportDelay(0L);
        settings.build();
        settings.setCallbackType(1);
        settings.setMatchMode(1);
        // The existing callback is reused unless a new one is requested. stopBleScan stops only the
        // scan registered with the callback stored here.
        if (this.scanCallback == null || newCallback) {
            this.scanCallback = new ScanResultCallback(this);
        }

        // The runnable captures this local, so it registers the callback chosen now even if
        // scanCallback is replaced before it runs.
        ScanResultCallback callback = this.scanCallback;

        try {

            if (this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
                // startScan runs later on the looper thread, so its exceptions are only logged and
                // cannot change this method's return value.
                new Handler(looper).post(new Runnable() {

                    @Override
                    public void run() {
                        com.telmeno.helpers.Log.restricted(tag, "BT >> "+(bluetoothAdapter!=null?"Enabled: " + bluetoothAdapter.isEnabled():"NULL")+", advancedControl: " + advancedControl );
                        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

                        if (scanner != null) {
                            Log.logDebugLine(context,tag + "startBleScan with filter size: " + pendingMeasurements.size());
                            try {
                                Log.logDebugLine(context,tag + " startBleScan >> try to scanner.startScan - filter size: " + pendingMeasurements.size());
                                // pendingMeasurements is passed as the scan filter list, and the
                                // settings are built again at call time.
                                scanner.startScan(pendingMeasurements, settings.build(), callback);
                            }
                            catch (Exception reason) {
                                com.telmeno.helpers.Log.writeToLog("BleSensor43", "Enable to start Ble Sensor: " + reason.toString());
                            }
                        }
                    }
                });
            } else {
                // A null or disabled adapter is turned into an exception so the catch below logs
                // it and returns false.
                throw new RuntimeException("bluetooth is null or is not enabled");
            }
        } catch (Exception reason) {
            Log.alwaysWarn(this.tag, "Enable to start Ble Sensor: " + reason.toString());
            return false;
        }

        // Only VERY_LOW mode with running false goes on to schedule a pause.
        if (scanMode != BleSensor.ScanMode2.VERY_LOW || running) return true;
        // very low power: schedule the pause unless one is already pending
        if (!timeDownElapsed && !startPending) scheduleTimeDown();
        return true;
    }

    // Schedule pausing the sensor for a period of time depending of the native sensor config
    public void scheduleTimeDown(){
        Log.restricted(tag, "scheduleTimeDown");
        // In seconds; both this delay and timeUp are multiplied by 1000 when posted.
        long scheduledTime =getTimeDown();
        // Set before the started check, and only the delayed task below clears it. While it is
        // true, startBleScan schedules no further pause.
        timeDownElapsed = true;
        // Example: timeDown 30 and timeUp 10 pause now, resume at 30 s and post FlushTask at 40 s.
        if (this.started) {
            pause();
            new Handler(looper).postDelayed(new Runnable() {
                public void run() {
                    if (timeDownElapsed) {
                        timeDownElapsed = false;
                        com.telmeno.helpers.Log.restricted(tag, "scheduleTimeUp >> isTimeUp && isBleStartPending()" + startPending + " && " + started);
                        long timeUp = getTimeUp();

                        startPending = true;
                        // Checked again because started may have been cleared during the pause. If
                        // it was, the sensor stays paused and no FlushTask is queued.
                        if (started) {
                            resume();
                            new Handler(looper).postDelayed(new FlushTask(BleSensor43.this),  timeUp * 1000);
                        }
                    }
                }}, scheduledTime * 1000);
        }
    }

    /**
     * Returns 0 when there is no map, no options or no "timeDown" key, which setPowerMode treats
     * as LOW. A non-numeric value throws NumberFormatException from Long.valueOf.
     */
    public long getTimeDown() {
        long timeDown = 0L;
        if (this.uuidMap != null && !this.uuidMap.getOptions().isEmpty()) {
            String timeDownStr = (String)this.uuidMap.getOptions().get("timeDown");
            if (timeDownStr != null) {
                timeDown = Long.valueOf(timeDownStr).longValue();
            }
        }

        return timeDown;
    }

    /**
     * Same rules as getTimeDown for the "timeUp" option: 0 when absent, and the value is seconds.
     */
    public long getTimeUp() {
        long timeUp = 0L;
        if (this.uuidMap != null && !this.uuidMap.getOptions().isEmpty()) {
            String timeUpStr = (String)this.uuidMap.getOptions().get("timeUp");
            if (timeUpStr != null) {
                timeUp = Long.valueOf(timeUpStr).longValue();
            }
        }

        return timeUp;
    }

}
