/*
 * Runs after a geofence registration succeeds and stores the registered request IDs in preferences
 * under the provider key, where resetRegisteredGeofences later reads them to remove the old set.
 * For "pdb_provider" the single PDB geofence's ID is stored. For other keys, every ID in the
 * manager's geofence list is stored as one comma-joined string. Only "geofences_provider" also
 * sends REGISTERED to the registration listener.
 */
package app.geofence;

import text.MessageBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;

import java.util.Iterator;

public final class GeofenceAddSuccessListener implements OnSuccessListener<Void> {
    public final GeofencingManager manager;
    public final String providerKey;

    public GeofenceAddSuccessListener(GeofencingManager manager, String providerKey) {
        this.manager = manager;
        this.providerKey = providerKey;
    }

    public void onSuccess(Void aVoid) {
        String requestId;
        if (this.providerKey.equals("pdb_provider")) {
            requestId = this.manager.pdbGeofence.getRequestId();
            PrefHelper.put(this.manager.context, this.providerKey, requestId);
        } else {
            StringBuilder geofenceList = new StringBuilder();

            Iterator<Geofence> it;
            for (it = this.manager.geofences.iterator(); it.hasNext(); ) {
                Geofence geofence = it.next();
                geofenceList.append(geofence.getRequestId()).append(",");
            }

            // Drops the trailing comma: IDs "a" and "b" build "a,b," and then become "a,b", the
            // form that split(",") reads back.
            requestId = geofenceList.substring(0, geofenceList.length() - 1);
            PrefHelper.put(this.manager.context, this.providerKey, requestId);
        }

        Log.restricted(this.manager.logTag,
                MessageBuilder.build("registering geofences: ").append
                        (PrefHelper.get(this.manager.context, this.providerKey, ""))
                        .toString());

        String sucess = this.providerKey + " registered!";
        if (this.providerKey.equals("geofences_provider")) {
            this.manager.notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, sucess);
        }
        Log.writeToLog(this.manager.logTag, sucess);

    }
}
