package app.beacon;

import android.bluetooth.le.ScanResult;

/**
 * Receives the events of a BLE scan: start, stop, each advertisement found, batch completion and
 * failure to start.
 */
public interface ScanCallback2 {

    void onStart();

    void onStop();

    /**
     * Callback when a BLE advertisement has been found.
     *
     * @param result A {@link ScanResult} containing device information.
     */
    void onScanResult(ScanResult result);

    /**
     * Callback when a BLE scan has completed.
     */
    void onBatchComplete();

    /**
     * Callback when scan could not be started.
     */
    void onFailure();

}
