/*
 * Delivers one replayed NaoAlert to an AlertReplay's geofencing listener. AlertReplay posts this
 * to its main-looper handler, so onFireNaoAlert runs on that thread rather than on the Timer
 * thread.
 */
package app.replay;

import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NaoAlert;

public final class AlertFiredRunnable implements Runnable {

    public final AlertReplay replay;

    public final NaoAlert alert;

    public AlertFiredRunnable(AlertReplay alertReplay, NaoAlert naoAlert) {
        this.replay = alertReplay;
        this.alert = naoAlert;
    }

    @Override
    public final void run() {
        // The listener is read when the runnable runs, not when it is posted.
        if (this.replay.listener != null) {
            ((NAOGeofencingListener) this.replay.listener).onFireNaoAlert(this.alert);
        }
    }
}
