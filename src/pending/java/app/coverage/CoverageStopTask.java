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
        // a_8 and b_4 are cleared only after unregistering; if the service never becomes ready
        // they stay set and only a warning is logged.
        if (StringFormatter.waitForService()) {
            Log.alwaysWarn(this.service.a_13, ">> unregisterCoverageClient");
            NaoServiceManager.getService().getNaoContext().a_12.unregisterCoverageClient(this.service.a_8);
            this.service.a_8 = null;
            this.service.b_4 = false;
            return;
        }
        Log.alwaysWarn(this.service.a_13, "Can't instantiate NaoContext");
    }
}
