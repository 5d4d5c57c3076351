/*
 * Handles a location fix for the PDB case. It reads the PDB metacircles around the fix for its
 * provider key from the ".nao" external files directory, appends them to its list, and registers
 * the list under "pdb_provider", where buildGeofences keeps only the last entry.
 */
package app.geofence;

import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.List;

public final class PdbLocationListener extends IOSLocationRequestListener {
    public final GeofencingManager manager;
    public final List<GeofenceOS> geofences;
    public final String providerKey;

    public PdbLocationListener(GeofencingManager manager, String providerKey, ArrayList<GeofenceOS> geofences) {
        this.manager = manager;
        this.geofences = geofences;
        this.providerKey = providerKey;
    }

    public void onLocationResponse(LocationFix location, String tag) {
        this.geofences.addAll(NaoContext.getPdbsMetaCircle(this.manager.context.getExternalFilesDir(".nao").getAbsolutePath(), this.providerKey, location));
        this.manager.registerProviderGeofences("pdb_provider", this.geofences);
    }
}
