/*
 * Registers the WakeUpReceiver's coverage client on the receiver executor once the SDK service is
 * ready, creating the shared SensorRequestRelay on first use. A successful registration sets
 * coverageServiceRunning, and low power mode is requested afterwards whatever the outcome. No
 * timeout is armed here, and the executor is not checked for shutdown before use.
 */
package app.coverage;

import android.content.ContextWrapper;

import app.support.StringFormatter;

import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.WakeUpReceiver;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.SensorRequestRelay;

public final class WakeUpStartTask implements Runnable {
    public final WakeUpReceiver receiver;

    public WakeUpStartTask(WakeUpReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (StringFormatter.waitForService()) {
            // Built once and kept on the receiver, so later starts reuse its handler and context.
            if (this.receiver.coverageHelper == null) {
                WakeUpReceiver wakeUpReceiver = this.receiver;
                wakeUpReceiver.coverageHelper = new SensorRequestRelay(wakeUpReceiver.handler, this.receiver, new ContextWrapper(this.receiver.context));
            }
            this.receiver.executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // Registration uses the secure preference value, or null when it is absent.
                    if (NaoServiceManager.getService().getNaoContext().serviceManager.registerCoverageClient(WakeUpStartTask.this.receiver.coverageClient, PrefHelper.getSecure(WakeUpStartTask.this.receiver.context, "[naosdk]logs_app_key", null), WakeUpStartTask.this.receiver.coverageHelper)) {
                        WakeUpStartTask.this.receiver.coverageServiceRunning = true;
                    }
                    NaoServiceManager.getService().getNaoContext().serviceManager.setCoverageClientPowerMode(TPOWERMODE.LOW, WakeUpStartTask.this.receiver.coverageClient);
                }
            });
        }
    }
}
