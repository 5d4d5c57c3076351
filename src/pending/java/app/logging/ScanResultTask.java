/*
 * Runnable that captures a scan result and a BleScanner, and on run passes both to the static
 * BleScanner.ScanResultCallback.forwardResult method.
 */
package app.logging;

import android.bluetooth.le.ScanResult;

final class ScanResultTask implements Runnable {

    private final ScanResult scanResult;

    private final BleScanner bleScanner;

    public ScanResultTask(ScanResult scanResult, BleScanner bleScanner) {
        this.scanResult = scanResult;
        this.bleScanner = bleScanner;
    }

    @Override
    public final void run() {
        BleScanner.ScanResultCallback.forwardResult(this.scanResult, this.bleScanner);
    }
}
