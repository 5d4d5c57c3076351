/*
 * Starts coverage monitoring for an AndroidCoverageService once the SDK service is ready and the
 * service executor is still running. The sensor relay is built once and kept on the service, and
 * registration is handed to the service executor. A successful registration marks the service as
 * running. Below API 26 it also arms a timeout that may stop the service.
 */
package app.coverage;

import android.content.ContextWrapper;
import android.os.Build;

import app.support.StringFormatter;

import text.MessageBuilder;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import coverage.client.SensorRequestRelay;

public final class CoverageStartTask implements Runnable {
    public final AndroidCoverageService service;

    public CoverageStartTask(AndroidCoverageService service) {
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // If waitForService returns false, or the service was destroyed meanwhile (its executor is
        // shut down then), nothing is registered and b_4 is left as it was.
        if (StringFormatter.waitForService() && !this.service.executor.isShutdown()) {
            // The relay is created only when absent, so later starts reuse the first relay with
            // its handler and context.
            if (this.service.helper == null) {
                AndroidCoverageService androidCoverageService = this.service;
                androidCoverageService.helper = new SensorRequestRelay(this.service.handler, androidCoverageService, new ContextWrapper(this.service.baseContext));
            }
            this.service.executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // The secure preference value, or null when it is not stored, is passed along
                    // with the client and the relay.
                    if (NaoServiceManager.getService().getNaoContext().serviceManager.registerCoverageClient(CoverageStartTask.this.service.coverageClient, PrefHelper.getSecure(CoverageStartTask.this.service.getApplicationContext(), "[naosdk]logs_app_key", null), CoverageStartTask.this.service.helper)) {
                        CoverageStartTask.this.service.coverageServiceRunning = true;
                        if (Build.VERSION.SDK_INT < 26) {
                            Log.writeToLog(CoverageStartTask.this.service.logTag, MessageBuilder.build(">> startTimeOutCheck with timeout: ").append(CoverageStartTask.this.service.timeoutMs).toString());
                            AndroidCoverageService androidCoverageService2 = CoverageStartTask.this.service;
                            // Kept in coverageState and posted after timeoutMs. When it fires, it
                            // stops the service unless enter-coverage was triggered by then.
                            androidCoverageService2.coverageState = new CoverageTimeoutTask(androidCoverageService2);
                            CoverageStartTask.this.service.handler.postDelayed(CoverageStartTask.this.service.coverageState, CoverageStartTask.this.service.timeoutMs);
                        }
                    }
                    // This call is outside the success check, so low power mode is requested even
                    // when registration fails.
                    NaoServiceManager.getService().getNaoContext().serviceManager.setCoverageClientPowerMode(TPOWERMODE.LOW, CoverageStartTask.this.service.coverageClient);
                }
            });
        }
    }
}
