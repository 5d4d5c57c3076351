/*
 * Handles a failed removal of previously registered geofences. The failure is always logged.
 * UNREGISTER_ERROR goes to the registration listener only for "geofences_provider", and only when
 * no new geofence list follows, that is, when the removal was a plain unregister rather than the
 * first step of a replacement.
 */
package app.geofence;

import com.google.android.gms.tasks.OnFailureListener;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;

import java.util.List;

public final class GeofenceRemoveFailureListener implements OnFailureListener {
    public final GeofencingManager manager;
    public final String providerKey;
    public final List<GeofenceOS> geofences;

    public GeofenceRemoveFailureListener(GeofencingManager manager, String providerKey, List<GeofenceOS> geofences) {
        this.manager = manager;
        this.providerKey = providerKey;
        this.geofences = geofences;
    }

    public void onFailure(Exception e) {
        if (this.providerKey.equals("geofences_provider") && (this.geofences == null || this.geofences.isEmpty())) {
            this.manager.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR, "Removing geofencesGPS failed !");
        }

        Log.alwaysError(this.manager.logTag, "Removing geofencesGPS failed !");
    }
}
