/*
 * Finishes the deferred branch of getAndMonitorGeofences. Once a location fix arrives, it reads
 * the GPS geofences for its provider key around that fix from the ".nao" external files directory,
 * appends them to the list it was given, and registers the whole list under "geofences_provider".
 */
package app.geofence;

import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.List;

public final class GpsGeofenceLocationListener extends IOSLocationRequestListener {
    public final GeofencingManager manager;
    public final List<GeofenceOS> geofences;
    public final String providerKey;

    public GpsGeofenceLocationListener(GeofencingManager manager, String providerKey, ArrayList<GeofenceOS> geofences) {
        this.manager = manager;
        this.geofences = geofences;
        this.providerKey = providerKey;
    }

    public void onLocationResponse(LocationFix location, String tag) {
        this.geofences.addAll(NaoContext.getGeofenceGPS(this.manager.context.getExternalFilesDir(".nao").getAbsolutePath(), this.providerKey, location));
        this.manager.registerProviderGeofences("geofences_provider", this.geofences);
    }
}
