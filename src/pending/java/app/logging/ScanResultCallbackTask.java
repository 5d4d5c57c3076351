/*
 * Runnable that captures a scan result and a BleScanner, and on run passes both to the static
 * BleScanner.ScanResultCallback.forwardResultFallback method.
 */
package app.logging;

import android.bluetooth.le.ScanResult;

final class ScanResultCallbackTask implements Runnable {

    private final ScanResult scanResult;

    private final BleScanner bleScanner;

    public ScanResultCallbackTask(ScanResult scanResult, BleScanner bleScanner) {
        this.scanResult = scanResult;
        this.bleScanner = bleScanner;
    }

    @Override
    public final void run() {
        BleScanner.ScanResultCallback.forwardResultFallback(this.scanResult, this.bleScanner);
    }
}
