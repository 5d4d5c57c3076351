/*
 * Unregisters the WakeUpReceiver's coverage client once the SDK service is ready, then clears the
 * client and the running flag. Otherwise it logs a warning and changes nothing.
 */
package app.coverage;

import app.support.StringFormatter;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.controllers.WakeUpReceiver;
import com.telmeno.naosdk.managers.NaoServiceManager;

public final class WakeUpStopTask implements Runnable {
    public final WakeUpReceiver receiver;

    public WakeUpStopTask(WakeUpReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (StringFormatter.waitForService()) {
            NaoServiceManager.getService().getNaoContext().serviceManager.unregisterCoverageClient(this.receiver.coverageClient);
            // The client is cleared only after the unregister call has received it.
            this.receiver.coverageClient = null;
            this.receiver.coverageServiceRunning = false;
            return;
        }
        Log.alwaysWarn(this.receiver.tag, "Can't instantiate NaoContext");
    }
}
