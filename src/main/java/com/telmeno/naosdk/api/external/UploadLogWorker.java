/*
 * Runs on the shared executor after the service is ready, handing the task's key, directory and
 * callback to uploadNAOLogDirectory.
 */
package com.telmeno.naosdk.api.external;

import com.telmeno.naosdk.managers.NaoServiceManager;

public final class UploadLogWorker implements Runnable {
    private final UploadLogTask task;

    public UploadLogWorker(UploadLogTask uploadLogTask) {
        this.task = uploadLogTask;
    }

    public final void run() {
        NaoServiceManager.getService().getNaoContext().serviceManager.uploadNAOLogDirectory(this.task.apiKey, this.task.logDirectory, this.task.callback);
    }
}
