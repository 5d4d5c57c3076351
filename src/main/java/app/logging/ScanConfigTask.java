/*
 * Runnable that captures a BleOpeningController, an Android Context and a scan configuration, and
 * on run passes them in that order to the static BleOpeningController.startScanning. The Context
 * stays reachable for as long as the task is referenced.
 */
package app.logging;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

/**
 * Runnable that captures a CentralControllerView, an Android Context and a scan configuration, and
 * on run passes them in that order to the static CentralControllerView.startScanning.
 */
final class ScanConfigTask implements Runnable {

    private final BleOpeningController bleOpeningController;

    private final Context context;

    private final ScanConfiguration scanConfiguration;

    public ScanConfigTask(BleOpeningController bleOpeningController, Context context, ScanConfiguration scanConfiguration) {
        this.bleOpeningController = bleOpeningController;
        this.context = context;
        // All three values are fixed at construction, so a task queued before a configuration
        // change still starts scanning with the old one.
        this.scanConfiguration = scanConfiguration;
    }

    @Override
    public final void run() {
        BleOpeningController.startScanning(this.bleOpeningController, this.context, this.scanConfiguration);
    }
}
