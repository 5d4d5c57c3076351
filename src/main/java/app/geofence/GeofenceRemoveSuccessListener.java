/*
 * Completes the removal step started by resetRegisteredGeofences and, when a new list was
 * supplied, builds and registers it, giving a remove-then-add replacement. As
 * resetRegisteredGeofences constructs it, newGeofences holds the removed request IDs and
 * oldRequestIds holds the geofences to register next.
 */
package app.geofence;

import com.google.android.gms.tasks.OnSuccessListener;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;


import java.util.List;

public final class GeofenceRemoveSuccessListener implements OnSuccessListener<Void> {
    public final GeofencingManager manager;
    public final String providerKey;
    public final List<String> newGeofences;
    public final List<GeofenceOS> oldRequestIds;

    public GeofenceRemoveSuccessListener(GeofencingManager manager, String providerKey, List<String> newGeofences, List<GeofenceOS> oldRequestIds) {
        this.manager = manager;
        this.providerKey = providerKey;
        this.newGeofences = newGeofences;
        this.oldRequestIds = oldRequestIds;
    }

    public void onSuccess(Void aVoid) {
        // The stored IDs are cleared so a later reset does not try to remove them a second time.
        PrefHelper.put(this.manager.context, this.providerKey, "");
        String removedGeofences = "Geofences removed for: " + this.providerKey;
        if (this.newGeofences.contains("sites_metacircle")) {
            removedGeofences = removedGeofences + ", metacircle_provider";
        }

        if (this.providerKey.equals("geofences_provider")) {
            // Emptied before buildGeofences runs, because buildGeofences appends to this list
            // rather than replacing it.
            this.manager.geofences.clear();
            // UNREGISTERED is sent only for a pure removal; a replacement reports its outcome
            // through the add listeners instead.
            if (this.oldRequestIds == null || this.oldRequestIds.isEmpty()) {
                this.manager.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTERED, removedGeofences);
            }
        }

        if (this.oldRequestIds != null) {
            this.manager.buildGeofences(this.providerKey, this.oldRequestIds);
            this.manager.registerGeofences(this.providerKey);
        }
    }
}
