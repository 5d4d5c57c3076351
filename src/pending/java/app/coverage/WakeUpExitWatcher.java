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
        this.receiver.a_15 = true;
        while (true) {
            // Same rule as CoverageExitWatcher: poll every 10 s while outside and b() holds, then
            // run the exit handling once.
            if (!(Build.VERSION.SDK_INT >= 26 || AndroidGeofencingService.isInsideOSGeofence(this.receiver.a_8)) || (Build.VERSION.SDK_INT >= 26 && !WakeUpScanManager.isInsideBeaconRegion(this.receiver.a_8))) {
                if (AndroidCoverageService.b()) {
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and polling goes on.
                        e.printStackTrace();
                    }
                } else {
                    Log.restricted(this.receiver.a_14, "checkExitCoverage >> onExitCoverage");
                    this.receiver.c(this.receiver.a_8);
                    this.receiver.d();
                    break;
                }
            } else {
                break;
            }
        }
        // Re-checks once after the loop; if the device is inside, d() runs, possibly a second time
        // after the exit branch.
        if (Build.VERSION.SDK_INT < 26 && AndroidGeofencingService.isInsideOSGeofence(this.receiver.a_8)) {
            Log.writeToLog(this.receiver.a_14, ">> isInsideOSGeofence now");
            this.receiver.d();
        } else if (Build.VERSION.SDK_INT >= 26 && WakeUpScanManager.isInsideBeaconRegion(this.receiver.a_8)) {
            Log.writeToLog(this.receiver.a_14, ">> isInsideOSGeofence now");
            this.receiver.d();
        }
    }
}
