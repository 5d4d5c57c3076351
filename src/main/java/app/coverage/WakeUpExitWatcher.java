/*
 * Polls, for a WakeUpReceiver, whether the device has left the wake-up area: the OS geofence below
 * API 26, or the beacon region from API 26. Once the area is left with no enter-coverage trigger
 * set, the receiver handles the exit and stops coverage. While the trigger is still set, the loop
 * waits and retries.
 */
package app.coverage;

import android.os.Build;

import app.geofence.WakeUpScanManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.controllers.WakeUpReceiver;

public final class WakeUpExitWatcher implements Runnable {
    public final WakeUpReceiver receiver;

    public WakeUpExitWatcher(WakeUpReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        while (true) {
            // At API 24 outside the OS geofence the first part is true, so the exit branch is
            // taken. Inside the geofence both parts are false and the loop ends.
            if (!(Build.VERSION.SDK_INT >= 26 || AndroidGeofencingService.isInsideOSGeofence(this.receiver.context)) || (Build.VERSION.SDK_INT >= 26 && !WakeUpScanManager.isInsideBeaconRegion(this.receiver.context))) {
                if (AndroidCoverageService.hasTriggeredEnterCoverage()) {
                    try {
                        // Retries every 10 000 ms until the enter-coverage trigger clears.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and ends the watcher.
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return;
                    }
                } else {
                    Log.restricted(this.receiver.tag, "checkExitCoverage >> onExitCoverage");
                    this.receiver.handleExitCoverageRegion(this.receiver.context);
                    this.receiver.stopCoverageService();
                    break;
                }
            } else {
                break;
            }
        }
        // A final check stops coverage if the device is inside the area again.
        if (Build.VERSION.SDK_INT < 26 && AndroidGeofencingService.isInsideOSGeofence(this.receiver.context)) {
            Log.writeToLog(this.receiver.tag, ">> isInsideOSGeofence now");
            this.receiver.stopCoverageService();
        } else if (Build.VERSION.SDK_INT >= 26 && WakeUpScanManager.isInsideBeaconRegion(this.receiver.context)) {
            Log.writeToLog(this.receiver.tag, ">> isInsideOSGeofence now");
            this.receiver.stopCoverageService();
        }
    }
}
