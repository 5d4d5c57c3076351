/*
 * Carries an alert name and level to a thread that waits for the service, then hands them to a
 * FireAlertWorker.
 */
package com.telmeno.naosdk.api.external;

import app.support.StringFormatter;

public final class FireAlertTask implements Runnable {
    public final String alertName;
    public final TALERTLEVEL alertLevel;

    public final void run() {
        // If this returns false, the alert is silently dropped.
        if (StringFormatter.waitForService()) {
            NAOServicesConfig.executor.execute(new FireAlertWorker(this));
        }
    }

    public FireAlertTask(String alertName, TALERTLEVEL alertLevel) {
        this.alertName = alertName;
        this.alertLevel = alertLevel;
    }
}
