/*
 * Handles a failed geofence registration for one provider key. The failure is always logged, but
 * only "geofences_provider" is reported to the registration listener as REGISTER_ERROR; other keys
 * reach the log alone.
 */
package app.geofence;

import com.google.android.gms.tasks.OnFailureListener;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;

public final class GeofenceAddFailureListener implements OnFailureListener {
    public final GeofencingManager manager;
    public final String providerKey;

    public GeofenceAddFailureListener(GeofencingManager manager, String providerKey) {
        this.manager = manager;
        this.providerKey = providerKey;
    }

    public void onFailure(Exception e) {
        String error = this.providerKey + " registering failed: " + e.getMessage();
        if (this.providerKey.equals("geofences_provider")) {
            this.manager.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, error);
        }
        Log.alwaysError(this.manager.logTag, error);
    }
}
