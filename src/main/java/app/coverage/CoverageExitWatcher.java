/*
 * Polls whether the device has left the wake-up area and, once it has, reports a coverage exit to
 * the owning AndroidCoverageService and stops it. Below API 26 the area is the OS geofence; from
 * API 26 it is the beacon region from WakeUpScanManager. While an enter-coverage trigger is still
 * set, the loop sleeps and checks again. If the device is back inside the area, the service is
 * stopped without an exit notice.
 */
package app.coverage;

import android.os.Build;

import app.geofence.WakeUpScanManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;

public final class CoverageExitWatcher implements Runnable {
    public final AndroidCoverageService service;

    public CoverageExitWatcher(AndroidCoverageService service) {
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        while (true) {
            // True when the area has been left. At API 30 inside the beacon region both parts are
            // false, so the loop breaks at once.
            if (!(Build.VERSION.SDK_INT >= 26 || AndroidGeofencingService.isInsideOSGeofence(this.service.baseContext)) || (Build.VERSION.SDK_INT >= 26 && !WakeUpScanManager.isInsideBeaconRegion(this.service.baseContext))) {
                if (AndroidCoverageService.hasTriggeredEnterCoverage()) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and ends the watcher.
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return;
                    }
                } else {
                    Log.restricted(this.service.logTag, "checkExitCoverage >> onExitCoverage");
                    this.service.notifyCoverageExit(this.service.baseContext);
                    this.service.stopCurrentService();
                    break;
                }
            } else {
                break;
            }
        }
        // Checked again after the loop because the device may be inside the area by then.
        if (Build.VERSION.SDK_INT < 26 && AndroidGeofencingService.isInsideOSGeofence(this.service.baseContext)) {
            Log.writeToLog(this.service.logTag, ">> isInsideOSGeofence now");
            this.service.stopCurrentService();
        } else if (Build.VERSION.SDK_INT >= 26 && WakeUpScanManager.isInsideBeaconRegion(this.service.baseContext)) {
            Log.writeToLog(this.service.logTag, ">> isInsideOSGeofence now");
            this.service.stopCurrentService();
        }
    }
}
