package tasks;

import com.telmeno.naosdk.fota.service.NAOBeaconConfService;

import java.util.HashMap;

/**
 * Hands a mission's changes to every observer of the beacon-configuration service; posted on the
 * service's main-thread handler.
 */
public final class MissionChangesRunnable implements Runnable {
    public final NAOBeaconConfService service;
    public final int missionID;
    public final HashMap<String, String> changes;

    /** kind picks the callback in the merged-runnable form the caller uses; onMissionChanges is the only one. */
    public MissionChangesRunnable(NAOBeaconConfService service, int missionID, int kind, HashMap<String, String> changes) {
        this.service = service;
        this.missionID = missionID;
        this.changes = changes;
    }

    @Override
    public void run() {
        for (NAOBeaconConfService.BeaconConfServiceListener listener : service.listeners) {
            listener.onMissionChanges(missionID, changes);
        }
    }
}
