package app.coverage;

import android.content.ContextWrapper;

import app.support.StringFormatter;

import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.WakeUpReceiver;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.SensorRequestRelay;

/**
 * Same start flow as CoverageStartTask for the wake-up receiver, but no timeout check is
 * scheduled.
 */
public final class WakeUpStartTask implements Runnable {
    public final WakeUpReceiver receiver;

    public WakeUpStartTask(WakeUpReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (StringFormatter.waitForService()) {
            // The relay is built only once and reused by later starts.
            if (this.receiver.a_12 == null) {
                WakeUpReceiver wakeUpReceiver = this.receiver;
                wakeUpReceiver.a_12 = new SensorRequestRelay(wakeUpReceiver.a_10, this.receiver, new ContextWrapper(this.receiver.a_8));
            }
            this.receiver.a_13.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    if (NaoServiceManager.getService().getNaoContext().a_12.registerCoverageClient(WakeUpStartTask.this.receiver.a_11, PrefHelper.getSecure(WakeUpStartTask.this.receiver.a_8, "[naosdk]logs_app_key", null), WakeUpStartTask.this.receiver.a_12)) {
                        WakeUpStartTask.this.receiver.b_4 = true;
                    }
                    // Power mode is set to LOW even when registration fails.
                    NaoServiceManager.getService().getNaoContext().a_12.setCoverageClientPowerMode(TPOWERMODE.LOW, WakeUpStartTask.this.receiver.a_11);
                }
            });
        }
    }
}
