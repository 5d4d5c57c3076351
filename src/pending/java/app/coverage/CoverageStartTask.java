package app.coverage;

import android.content.ContextWrapper;
import android.os.Build;

import app.support.NaoUtils;

import text.MessageBuilder;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.SensorRequestRelay;

/**
 * Starts coverage for the service: creates the sensor relay if needed, then registers on the
 * service's executor.
 */
public final class CoverageStartTask implements Runnable {
    public final AndroidCoverageService service;

    public CoverageStartTask(AndroidCoverageService service) {
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // If waitForService returns false, nothing is registered and b_4 is left as it was.
        if (NaoUtils.waitForService()) {
            // The relay is built only once and reused by later starts.
            if (this.service.a_10 == null) {
                AndroidCoverageService androidCoverageService = this.service;
                androidCoverageService.a_10 = new SensorRequestRelay(this.service.a_7, androidCoverageService, new ContextWrapper(this.service.a_6));
            }
            // Registration and power mode run on the a_11 executor, not on the caller's thread.
            this.service.a_11.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    if (NaoServiceManager.getService().getNaoContext().a_12.registerCoverageClient(CoverageStartTask.this.service.a_8, PrefHelper.getSecure(CoverageStartTask.this.service.getApplicationContext(), "[naosdk]logs_app_key", null), CoverageStartTask.this.service.a_10)) {
                        CoverageStartTask.this.service.b_4 = true;
                        // The timeout check is scheduled only below API 26, after a delay of the
                        // service's a milliseconds.
                        if (Build.VERSION.SDK_INT < 26) {
                            Log.writeToLog(CoverageStartTask.this.service.a_13, MessageBuilder.build(">> startTimeOutCheck with timeout: ").append(CoverageStartTask.this.service.a).toString());
                            AndroidCoverageService androidCoverageService2 = CoverageStartTask.this.service;
                            androidCoverageService2.a_12 = new CoverageTimeoutTask(androidCoverageService2);
                            CoverageStartTask.this.service.a_7.postDelayed(CoverageStartTask.this.service.a_12, CoverageStartTask.this.service.a);
                        }
                    }
                    // Power mode is set to LOW even when registration fails.
                    NaoServiceManager.getService().getNaoContext().a_12.setCoverageClientPowerMode(TPOWERMODE.LOW, CoverageStartTask.this.service.a_8);
                }
            });
        }
    }
}
