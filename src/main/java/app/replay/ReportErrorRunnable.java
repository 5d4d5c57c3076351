/*
 * Reports the fixed "object already in use" error to an AlertReplay's geofencing listener.
 * AlertReplay posts this to its handler when start is called on a running replay, so onError runs
 * on the main looper.
 */
package app.replay;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;

public final class ReportErrorRunnable implements Runnable {

    public final AlertReplay replay;

    public final String message;

    public ReportErrorRunnable(AlertReplay alertReplay) {
        this.replay = alertReplay;
        this.message = "ERROR : cannot start replay (object already in use)";
    }

    @Override
    public final void run() {
        if (this.replay.listener != null) {
            ((NAOGeofencingListener) this.replay.listener).onError(NAOERRORCODE.GENERIC_ERROR, this.message);
        }
    }
}
