/*
 * Carries upload arguments to a thread that waits for the service, then queues an UploadLogWorker
 * on the shared executor.
 */
package com.telmeno.naosdk.api.external;

import app.support.StringFormatter;

import com.telmeno.naosdk.api.ICallback;

public final class UploadLogTask implements Runnable {
    public final String apiKey;
    public final String logDirectory;
    public final ICallback callback;

    public UploadLogTask(String apiKey, String logDirectory, ICallback callback) {
        this.apiKey = apiKey;
        this.logDirectory = logDirectory;
        this.callback = callback;
    }

    public final void run() {
        if (StringFormatter.waitForService()) {
            NAOServicesConfig.executor.execute(new UploadLogWorker(this));
        } else {
            // Reports through the callback so the caller still gets an outcome.
            this.callback.onFailure("Cannot create NaoContext");
        }
    }
}
