/*
 * Adds a watchdog to the parent BLE scanner, which needs API level 24. Stopping or refreshing a
 * scan calls schedule on the watchdog, and starting a scan calls cancel on it. The watchdog
 * reports back through onResult, which restarts scanning only when no scan is active and a restart
 * is due. Scan settings also get aggressive matching with a callback for every match.
 */
package app.logging;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import org.slf4j.Logger;

@TargetApi(24)
public class BleScanner2 extends BleScanner implements ResultListener<Object> {
    private static final int SCAN_TIMEOUT = 60_000;

    private static final Logger logger2 = LoggerCache.getLogger(BleScanner2.class);

    private final ScanWatchdog<Object> scanner;


    public BleScanner2(Context context, CallbackDispatcher2 dispatcher, ScanConfig scanConfig, ReaderEventSink builder) {
        super(context, dispatcher, scanConfig, builder);
        // The watchdog gets this object as its listener, so its results arrive in onResult; 60000L
        // is the same value as SCAN_TIMEOUT.
        scanner = new ScanWatchdog<>(dispatcher, this, 60000L);
    }

    @Override
    public void onResult(Object garbage) {
        logger2.getClass();

        // If a scan is active, or needsRestart is false, the callback does nothing.
        if (!isActive() && needsRestart()) {
            restartIfNeeded();
        }
    }

    @Override
    public void refreshScan() {
        // The watchdog is scheduled before the parent refresh runs, so it is armed even if that
        // call throws.
        scanner.schedule();
        super.refreshScan();
    }

    @Override
    public boolean startScan() {
        // Any pending watchdog run is cancelled before the parent starts scanning.
        scanner.cancel();
        return super.startScan();
    }

    @Override
    public ScanSettings.Builder buildScanSettings(int scanMode) {
        // Both options are applied on top of whatever the parent builder sets for scanMode.
        return super.buildScanSettings(scanMode)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }

    @Override
    public boolean stopScan() throws SecurityException {
        scanner.schedule();
        return super.stopScan();
    }
}
