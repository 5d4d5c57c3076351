/*
 * Unregisters the service's coverage client once the SDK service is ready, then clears the client
 * and marks coverage as stopped. If the service is not ready, it only logs a warning and both
 * fields keep their values.
 */
package app.coverage;

import app.support.StringFormatter;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.managers.NaoServiceManager;

public final class CoverageStopTask implements Runnable {
    public final AndroidCoverageService service;

    public CoverageStopTask(AndroidCoverageService service) {
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (StringFormatter.waitForService()) {
            Log.alwaysWarn(this.service.logTag, ">> unregisterCoverageClient");
            NaoServiceManager.getService().getNaoContext().serviceManager.unregisterCoverageClient(this.service.coverageClient);
            this.service.coverageClient = null;
            this.service.coverageServiceRunning = false;
            return;
        }
        Log.alwaysWarn(this.service.logTag, "Can't instantiate NaoContext");
    }
}
