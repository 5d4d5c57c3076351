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
        // a_11 and b_4 are cleared only after unregistering; if the service never becomes ready
        // only a warning is logged.
        if (StringFormatter.waitForService()) {
            NaoServiceManager.getService().getNaoContext().a_12.unregisterCoverageClient(this.receiver.a_11);
            this.receiver.a_11 = null;
            this.receiver.b_4 = false;
            return;
        }
        Log.alwaysWarn(this.receiver.a_14, "Can't instantiate NaoContext");
    }
}
