/*
 * Runs once when the coverage timeout expires and stops the service only if coverage is still
 * running and no enter-coverage event was triggered.
 */
package app.coverage;

import com.telmeno.naosdk.controllers.AndroidCoverageService;

public final class CoverageTimeoutTask implements Runnable {
    public final AndroidCoverageService service;

    public CoverageTimeoutTask(AndroidCoverageService service) {
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.service.coverageServiceRunning && !AndroidCoverageService.hasTriggeredEnterCoverage()) {
            this.service.stopCurrentService();
        }
    }
}
