/*
 * Runs on the shared single-thread executor once the service is up, passing the task's alert name
 * and level to the NaoContext and ignoring its result.
 */
package com.telmeno.naosdk.api.external;

import com.telmeno.naosdk.managers.NaoServiceManager;

public final class FireAlertWorker implements Runnable {
    private final FireAlertTask task;

    public FireAlertWorker(FireAlertTask fireAlertTask) {
        this.task = fireAlertTask;
    }

    public final void run() {
        NaoServiceManager.getService().getNaoContext().fireButtonPressedAlert(this.task.alertName, this.task.alertLevel);
    }
}
